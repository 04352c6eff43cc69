/*
 * Static helpers shared across the app: package and device queries, opening the store page,
 * restarting the process, resolving display strings, fingerprint checks, rating-prompt rules,
 * converting timestamp units, remapping bit flags, getting a session and wiping stored user data.
 * Several helpers read persisted values through Prefs or use the context held in App.context, so
 * they assume that context is set before use. The rating helpers work together: openOwnMarketPage
 * stamps App.ratingPromptTime, which isRatingSuppressed then reads, while shouldPromptRate
 * compares the stored star count with the open counters. getSessionOrActivate may run an
 * activation request synchronously on the calling thread and store its result through ApiClient.
 */
package co.melrenex.pinkbird.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.calendar.RecordCache;
import co.melrenex.pinkbird.net.ApiClient;
import co.melrenex.pinkbird.net.response.ActivateResponse;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.ProfileRepositoryKt;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.room.RemindsRepository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prolificinteractive.materialcalendarview.LocaleConfig;

import java.util.Locale;

public class AppUtils {
    /**
     * Built on the first getGson call and reused for every later call.
     */
    private static Gson gson;

    /**
     * Returns 0 when the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            return 0;
        }
    }

    /**
     * Prefers the mobile network's country ISO code and falls back to the configured locale's
     * country. A null context, or any result that is not exactly two characters long, gives the
     * placeholder "??"; for example "us" becomes "US" while "" becomes "??".
     */
    public static String getCountryCode(Context context) {
        if (context == null) {
            return "??";
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager.getNetworkCountryIso();

        // An empty network code triggers the locale fallback; a failure there is only logged and
        // leaves the empty value, which the length check below then turns into "??".
        if (TextUtils.isEmpty(country)) {
            try {
                country = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (country == null || country.length() != 2) {
            return "??";
        }

        // Locale.US keeps upper-casing independent of the device language, so letters such as "i"
        // are not mapped to locale-specific forms.
        return country.toUpperCase(Locale.US);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            return "1.0";
        }
    }

    public static void openMarket(Context context, String pkg) {
        if (context == null) {
            return;
        }
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
            // When the store app is installed the intent is pinned to it, so no chooser appears;
            // otherwise any handler of the market scheme may take it.
            if (isPackageInstalled(context, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            context.startActivity(intent);
        } catch (final ActivityNotFoundException anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
            } catch (final ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } catch (final NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    public static void notifyAppOpened(Context context) {
        FeedbackHelper.Companion.sendFeedbackEmail(context);
    }

    /**
     * The prompt time is stamped after the store is launched, which makes isRatingSuppressed
     * report true for the next ten seconds.
     */
    public static void openOwnMarketPage(Context context) {
        openMarket(context, getPackageName(context));
        App.ratingPromptTime = System.currentTimeMillis();
    }

    /**
     * Any failure, including a package that is not installed, maps to false.
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Reads this install's last update time in epoch milliseconds through App.context; 0 means the
     * lookup failed.
     */
    public static long getLastUpdateTime() {
        try {
            PackageManager packageManager = App.context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(App.context.getPackageName(), 0);
            return info.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Returns null if this app's own package cannot be found.
     */
    public static String getPackageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a value to display text. "resId_xxx" is looked up as string resource xxx, because
     * substring(6) drops the six-character prefix. A name ending in "_Tip" is looked up whole,
     * anything else is returned unchanged, and null or empty gives the literal "Error".
     */
    public static String resolveString(Context context, String val) {
        if (TextUtils.isEmpty(val)) {
            return "Error";
        }
        if (val.startsWith("resId_")) {
            return getStringResource(context, val.substring(6));
        }
        if (val.endsWith("_Tip")) {
            return getStringResource(context, val);
        }
        return val;
    }

    /**
     * Uses the calendar library's app locale rather than the device default, so digits and
     * separators follow the chosen app language.
     */
    public static String formatLocalized(String format, Object... args) {
        return String.format(LocaleConfig.getAppLocale(), format, args);
    }

    /**
     * FingerprintManager exists only from API 23, so the version is checked before any lookup. The
     * result is true only with the permission granted, hardware detected and at least one
     * fingerprint enrolled.
     */
    public static boolean isFingerprintAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (PermissionChecker.checkSelfPermission(App.context, Manifest.permission.USE_FINGERPRINT)
                != PermissionChecker.PERMISSION_GRANTED) {
            return false;
        }
        FingerprintManager fm = (FingerprintManager) App.context.getSystemService(Context.FINGERPRINT_SERVICE);
        return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
    }

    /**
     * Returns true once an authentication request has been started; the outcome arrives later
     * through callback.
     */
    public static boolean authenticateFingerprint(FingerprintManager.AuthenticationCallback callback) {
        if (!isFingerprintAvailable() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (!hasPermission(Manifest.permission.USE_FINGERPRINT)) {
            return false;
        }

        FingerprintManager fm = (FingerprintManager) App.context.getSystemService(Context.FINGERPRINT_SERVICE);
        CancellationSignal signal = new CancellationSignal();
        fm.authenticate(null, signal, 0, callback, null);
        return true;
    }

    /**
     * Goes through PermissionChecker, which also takes app-op denials into account on top of the
     * plain grant state.
     */
    public static boolean hasPermission(String permission) {
        return PermissionChecker
                .checkSelfPermission(App.context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * getIdentifier returns 0 when no string resource has that name, and getString then throws
     * Resources.NotFoundException, so resolveString must only be given names that exist.
     */
    private static String getStringResource(Context context, String key) {
        return context.getString(context.getResources()
                .getIdentifier(key,
                        "string",
                        context.getPackageName()));
    }

    /**
     * Acceptance is recorded as a stored privacy hash; any non-empty value counts.
     */
    public static boolean isPrivacyAccepted() {
        return !TextUtils.isEmpty(Prefs.getPrivacyHashCode());
    }

    /**
     * Login type 0, the stored default, means no login method has been chosen.
     */
    @SuppressLint("WrongConstant")
    public static boolean isLoginTypeSet() {
        return Prefs.getLoginType() > 0;
    }

    /**
     * Zero-pads to at least two digits, for example 7 gives "07" and 123 stays "123".
     */
    public static String formatTwoDigits(int val) {
        return String.format(LocaleConfig.getAppLocale(), "%02d", val);
    }

    /**
     * Only a MainActivity is affected. The rate-dialog check is posted to its UI thread, so this
     * may be called from a background thread.
     */
    public static void refreshMainActivity(Activity activity) {
        if (activity instanceof MainActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) activity).maybeShowRateDialog();
                }
            });
        }
    }

    /**
     * The result starts from the "not yet rated" flag. Once a store launch has stamped
     * App.ratingPromptTime, it depends only on elapsed time: true within 10 000 ms of the stamp,
     * whatever the rated flag says. For example it is true 4 s after the stamp and false 11 s
     * after it.
     */
    public static boolean isRatingSuppressed() {
        boolean isSuppressed = !Prefs.getBoolean("rated");
        if (App.ratingPromptTime > 0) {
            isSuppressed = System.currentTimeMillis() - App.ratingPromptTime <= 10 * 1000;
        }
        return isSuppressed;
    }

    /**
     * The rate prompt stays enabled until the user has rated.
     */
    public static boolean isRatePromptEnabled() {
        return !Prefs.getBoolean("rated");
    }

    /**
     * A stored rating of 4 or 5 stars never prompts, so the stored default of 5 blocks prompting
     * until a lower rating is saved. Otherwise fewer than 5 opens since the last 3-star mark
     * allows a prompt; for example an open count of 12 and a mark of 10 give 2, so the result is
     * true.
     */
    public static boolean shouldPromptRate() {
        int numStars = Prefs.getNumRateStar();
        if (numStars >= 4) {
            return false;
        }
        int openCount = Prefs.getOpenCount();
        int lastCount = Prefs.getLastRate3StarOpenCount();
        return (openCount - lastCount) < 5;
    }

    /**
     * 防止Unix时间两种计量方式导致的错误
     */
    public static long toSeconds(long ts) {
        // Values above 999999999999 are treated as milliseconds, for example 1500000000000 becomes
        // 1500000000, while a seconds value such as 1500000000 passes through unchanged.
        return ts > 999999999999L ? ts / 1000L : ts;
    }

    /**
     * An empty or null src matches only an equal dst, so null and "" differ. Otherwise the match
     * ignores case, and a null dst gives false.
     */
    public static boolean isSameText(String src, String dst) {
        if (TextUtils.isEmpty(src)) {
            return TextUtils.equals(src, dst);
        }
        return src.equalsIgnoreCase(dst);
    }

    /**
     * Returns the shared instance, which is configured to write null fields instead of omitting
     * them.
     */
    public static Gson getGson() {
        if (gson == null) {
            synchronized (Gson.class) {
                gson = createGson();
            }
        }
        return gson;
    }

    private static Gson createGson() {
        return new GsonBuilder().serializeNulls().create();
    }

    public static boolean isLocaleSupported(Locale locale) {
        return LocaleConfig.isLocaleContainsInBaseLocale(locale, LocaleConfig.getAppLocale());
    }

    /**
     * Clamps the remote-config value into 1..5: 7 gives 5, 0 or a negative number gives 1, and 3
     * stays 3.
     */
    public static int getGoToMarketMinStar() {
        long rateStar = FirebaseRemoteConfig.getInstance().getLong("android_goto_market_min_star_num");
        return rateStar > 5 ? 5 : rateStar <= 0 ? 1 : (int)rateStar;
    }

    /**
     * 是否启用闪屏广告
     */
    public static boolean isSplashAdEnabled() {
        // Falls back to enabled when reading the remote-config flag throws.
        try {
            return FirebaseRemoteConfig.getInstance().getBoolean("android_splash_ad_enable");
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Null maps to def; any other value is unboxed.
     */
    public static int unboxOrDefault(Integer val, int def) {
        return val == null ? def : val;
    }

    /**
     * Schedules the launcher intent through AlarmManager and then ends the process. The finally
     * block makes System.exit run on every path, so when scheduling fails the app simply closes
     * without coming back.
     */
    public static void restartApp() {
        try {
            Context context = App.context;
            //fetch the packagemanager so we can get the default launch activity
            PackageManager packageManager = context.getPackageManager();
            if (null != packageManager) {
                //check if we got the PackageManager
                //create the intent with the default start activity for your application
                Intent mStartActivity = packageManager.getLaunchIntentForPackage(context.getPackageName());
                if (null != mStartActivity) {
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    //create a pending intent so the application is restarted after System.exit(0) was called.
                    // We use an AlarmManager to call this intent in 50ms
                    int mPendingIntentId = 223344;
                    // FLAG_CANCEL_CURRENT drops any pending intent already registered under the
                    // same request code, so the fresh launch intent is the one that gets
                    // delivered.
                    PendingIntent mPendingIntent = PendingIntent
                            .getActivity(context, mPendingIntentId, mStartActivity,
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50, mPendingIntent);
                } else {
                    Log.e("pinkBird::", "Was not able to restart application, mStartActivity null");
                }
            } else {
                Log.e("pinkBird::", "Was not able to restart application, PM null");
            }
        } catch (Exception ex) {
            Log.e("pinkBird::", "Was not able to restart application");
        } finally {
            System.exit(0);
        }
    }

    /**
     * If src has any bit of old, all old bits are cleared and newFlag is set; otherwise src is
     * returned unchanged. For example src 6, old 2 and new 256 give 260.
     */
    public static int applyFlagIfSet(int src, int old, int newFlag) {
        if (hasBit(src, old)) {
            src &= ~old;
            src |= newFlag;
        }
        return src;
    }

    /**
     * Moves each of the low bits 16, 8, 4, 2 and 1 to 32, 64, 128, 256 and 512 respectively, and
     * leaves other bits alone. The new bits never overlap the old ones, so one move cannot feed
     * into another. For example 5 has bits 4 and 1, which become 128 and 512, giving 640.
     */
    public static int computeFlags(int flags) {
        flags = applyFlagIfSet(flags, 16, 32);
        flags = applyFlagIfSet(flags, 8, 64);
        flags = applyFlagIfSet(flags, 4, 128);
        flags = applyFlagIfSet(flags, 2, 256);
        flags = applyFlagIfSet(flags, 1, 512);

        return flags;
    }

    /**
     * Returns the stored session when there is one. With none stored, a user who has a login type
     * is flagged for re-login and gets the empty value back. A user without a login type triggers
     * a synchronous activation request, whose data is saved and whose session is returned. A
     * failed or empty response also leaves the empty value.
     */
    public static String getSessionOrActivate() {
        String session = Prefs.getPkSession();
        if (TextUtils.isEmpty(session)) {
            if (isLoginTypeSet()) {
                Prefs.setNeedRelogin(true);
            } else {
                try {
                    ActivateResponse body = ApiClient.getInstance()
                            .activateCall(false).execute().body();
                    if (body != null && body.getData() != null) {
                        ApiClient.saveActivateData(body.getData());
                        session = body.getData().getSession();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return session;
    }

    /**
     * Removes the current profile and all records and reminders from the repositories, then clears
     * the in-memory record cache so it cannot serve deleted entries.
     */
    public static void clearAllData() {
        ProfileRepositoryKt.deleteCurrentProfile(ProfileRepository.INSTANCE);
        RecordsRepository.INSTANCE.deleteAll();
        RemindsRepository.INSTANCE.deleteAll();
        RecordCache.instance.clearRecords();
    }

    /**
     * True if any bit of mask is set in src, not necessarily all of them.
     */
    public static boolean hasBit(int src, int mask) {
        return (src & mask) != 0;
    }

    /**
     * Values up to 9999999999 are treated as seconds and multiplied by 1000, for example
     * 1500000000 becomes 1500000000000; larger values are assumed to be milliseconds already.
     */
    public static long toMillis(long ts) {
        return ts <= 9999999999L ? ts * 1000L : ts;
    }
}
