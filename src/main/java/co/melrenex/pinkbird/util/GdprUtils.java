package co.melrenex.pinkbird.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import co.melrenex.pinkbird.application.App;

import com.prolificinteractive.materialcalendarview.LocaleConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * EU data-protection region check and consent, and the app language applied to a context.
 */
public class GdprUtils {
    /**
     * Two-letter upper-case codes. contains matches exactly, so a code in another case is not
     * found.
     */
    private static final List<String> GDPR_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "GB", "IS", "LI", "NO");

    public static boolean isGdprRegion() {
        return GDPR_COUNTRIES.contains(AppUtils.getCountryCode(App.context));
    }

    public static boolean isGdprAccepted() {
        // The stored consent flag; this key must match the one written when consent is granted.
        return Prefs.getBoolean("key_has_grant_european_gdpr_auth");
    }

    /**
     * Sets the chosen app locale on the context's resources and returns the same context.
     */
    public static Context applyLocale(Context context) {
        Locale locale = LocaleConfig.getAppLocale();
        Resources resources = context.getResources();
        // Changes a copy, so the shared configuration stays untouched until updateConfiguration
        // applies it.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Changes these resources in place, so every user of them sees the locale, not only the
        // returned context.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }

    public static Context wrapContext(Context context) {
        return applyLocale(context);
    }
}
