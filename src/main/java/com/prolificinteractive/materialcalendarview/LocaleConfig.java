/*
 * Keeps a fixed list of supported locales and resolves the app's locale from a stored preference
 * string. getAppLocale parses the saved "language-country" text, falls back to the device locale
 * when nothing is saved, and maps Ukrainian to Russian; setAppLocale writes the same format back.
 * Matching treats a locale with no country as a language-only pattern.
 */
package com.prolificinteractive.materialcalendarview;

import android.text.TextUtils;

import co.melrenex.pinkbird.util.AppUtils;
import co.melrenex.pinkbird.util.Prefs;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleConfig {
    public static final Locale RUSSIAN = new Locale("ru");
    public static final Locale UKRAINE = new Locale("uk");
    public static final Locale THAI = new Locale("th");
    public static final Locale VIETNAMESE = new Locale("vi");
    public static final Locale SPANISH = new Locale("es");
    public static final Locale PORTUGAL = new Locale("pt");
    /**
     * Order matters: getDefaultLocale falls back to index 0, English. getAllSupportLocales hands
     * out this same list object.
     */
    private static ArrayList<Locale> sSupportLocales = new ArrayList<>();

    static {
        sSupportLocales.add(Locale.ENGLISH);
        sSupportLocales.add(RUSSIAN);
        sSupportLocales.add(SPANISH);
        sSupportLocales.add(PORTUGAL);
        sSupportLocales.add(THAI);
        sSupportLocales.add(VIETNAMESE);
        sSupportLocales.add(Locale.SIMPLIFIED_CHINESE);
    }

    public static ArrayList<Locale> getAllSupportLocales() {
        return sSupportLocales;
    }

    public static ArrayList<String> getAllSupportLanguages() {

        ArrayList<String> languages = new ArrayList<>();

        for (Locale locale : sSupportLocales) {
            languages.add(getLocaleDisplayLanguage(locale));
        }
        return languages;

    }

    public static String getLocaleDisplayLanguage(Locale locale) {
        // The language name is written in that language and then capitalised with that locale's
        // case rules, so Russian gives "Русский".
        String name = locale.getDisplayLanguage(locale);
        name = name.substring(0, 1).toUpperCase(locale)
                + name.substring(1).toLowerCase(locale);
        return name;
    }

    public static boolean isCurrentLang(Locale locale) {
        return isLocaleContainsInBaseLocale(locale, getAppLocale());
    }

    public static boolean isSupport(Locale locale) {
        for(Locale locale1 : sSupportLocales) {
            if (isLocaleContainsInBaseLocale(locale1, locale)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocaleContainsInBaseLocale(Locale locale1, Locale baseLocale) {
        // With no country only the languages are compared, so "ru" matches ru-RU.
        // SIMPLIFIED_CHINESE carries country CN, so it matches zh-CN but not zh-TW.
        if (TextUtils.isEmpty(locale1.getCountry())) {
            return AppUtils.isSameText(locale1.getLanguage(), baseLocale.getLanguage());
        } else {
            return AppUtils.isSameText(locale1.getLanguage(), baseLocale.getLanguage()) &&
                    AppUtils.isSameText(locale1.getCountry(), baseLocale.getCountry());
        }
    }

    /**
     * Returns the current locale to be use in format text, determined by user's choice.
     */
    public static Locale getAppLocale() {
        Locale locale = parseLocaleFromText(Prefs.getAppLang());
        locale = locale != null ? locale : getDefaultLocale();
        // A stored locale is not checked against the supported list; only the Ukrainian mapping is
        // applied.
        return getFakeLocaleForUnsupportedLocale(locale);
    }

    public static void setAppLocale(Locale locale) {
        Prefs.setAppLang(convertLocaleToString(locale));
    }

    public static Locale getDefaultLocale() {
        Locale current = getFakeLocaleForUnsupportedLocale(Locale.getDefault());
        // The device locale is mapped first, so a Ukrainian device resolves to Russian before the
        // support check.
        return isSupport(current) ? current : sSupportLocales.get(0);
    }


    public static String convertLocaleToString(Locale locale) {
        // An empty country still gives the separator: English becomes "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static Locale parseLocaleFromText(String localeText) {
        if (TextUtils.isEmpty(localeText)) {
            return null;
        }
        // split drops trailing empty strings, so "en-" gives just ["en"] and the country becomes
        // empty, which round-trips convertLocaleToString.
        final String[] parts = localeText.split("-");
        final String language = parts[0];
        final String country = parts.length > 1 ? parts[1] : "";
        return new Locale(language, country);
    }


    private static Locale getFakeLocaleForUnsupportedLocale(Locale currentLocale) {
        // Any Ukrainian locale, with or without a country, is shown as Russian.
        if (isLocaleContainsInBaseLocale(UKRAINE, currentLocale)) {
            return RUSSIAN;
        }
        return currentLocale;
    }
}
