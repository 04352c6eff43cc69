/*
 * Key-value settings store for the app, backed by one private SharedPreferences file that a
 * thread-safe singleton opens on first access. Every public method is static and goes through that
 * instance, so App.context must be set before the first read or write. Writes use apply(), which
 * updates the in-memory values at once and saves to disk in the background. When a key is absent
 * the typed getters fall back to fixed defaults: false, an empty string, -1 for int and long, or a
 * value the caller chooses. The named accessors wrap these getters under fixed keys.
 */
package co.melrenex.pinkbird.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import co.melrenex.pinkbird.application.App;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class Prefs {
    /**
     * Opened in the constructor and kept for the life of the singleton.
     */
    private SharedPreferences prefs = null;
    /**
     * Declared volatile so that the double-checked lock in getInstance gives other threads a fully
     * built instance.
     */
    private static volatile Prefs instance;

    private Prefs() {
        prefs = App.context.getSharedPreferences("pk_bird_share_pref", Context.MODE_PRIVATE);
    }

    private static Prefs getInstance() {
        if (instance == null) {
            synchronized (Prefs.class) {
                if (instance == null) {
                    instance = new Prefs();
                }
            }
        }
        return instance;
    }

    public static void setBoolean(String key, boolean value) {
        getInstance().prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getInstance().prefs.getBoolean(key, false);
    }

    public static void setString(String key, String value) {
        getInstance().prefs.edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return getInstance().prefs.getString(key, "");
    }

    public static void setInt(String key, int value) {
        getInstance().prefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        // Returns -1 for a missing key, so getUserId reports -1 until a user id is saved.
        return getInstance().prefs.getInt(key, -1);
    }

    public static int getIntWithDefault(String key, int val) {
        return getInstance().prefs.getInt(key, val);
    }

    public static void setLong(String key, long value) {
        getInstance().prefs.edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        // Returns -1 for a missing key, for example from getAppLaunchTime before any launch time
        // has been stored.
        return getInstance().prefs.getLong(key, -1);
    }

    public static long getAppLaunchTime() {
        return getLong("key_app_launch_time");
    }

    public static void setAppLaunchTime(long time) {
        setLong("key_app_launch_time", time);
    }

    /**
     * Stores a fixed version label; isNewUserOfVersion is true only while the stored value equals
     * that same label.
     */
    public static void markNewUserVersion() {
        setString("key_new_user_of_version", "1.7.1");
    }

    public static boolean isNewUserOfVersion() {
        return TextUtils.equals(getString("key_new_user_of_version"), "1.7.1");
    }

    /**
     * Empty when no session is stored, which makes AppUtils.getSessionOrActivate either flag a
     * re-login or activate.
     */
    public static String getPkSession() {
        return getString("key_pk_session");
    }

    public static void setPkSession(String token) {
        setString("key_pk_session", token);
    }

    public static String getFirebaseToken() {
        return getString("key_firebase_token");
    }

    public static void setFirebaseToken(String token) {
        setString("key_firebase_token", token);
    }

    public static void setHasRecordData(boolean hasRecord) {
        setBoolean("key_has_record_data", hasRecord);
    }

    public static void setRefreshToken(String refreshToken) {
        setString("key_refresh_token", refreshToken);
    }

    public static String getRefreshToken() {
        return getString("key_refresh_token");
    }

    public static void setSessionExpire(long expire) {
        setLong("key_session_expire", expire);
    }

    /**
     * Any non-empty stored hash makes AppUtils.isPrivacyAccepted return true.
     */
    public static String getPrivacyHashCode() {
        return getString("key_privacy_hash_code");
    }

    public static void setPrivacyHashCode(String hash) {
        setString("key_privacy_hash_code", hash);
    }

    public static boolean isPrivacyUseTouchId() {
        return getBoolean("key_privacy_use_touch_id");
    }

    public static void setPrivacyUseTouchId(boolean use) {
        setBoolean("key_privacy_use_touch_id", use);
    }

    /**
     * Defaults to 0, which AppUtils.isLoginTypeSet treats as no login type.
     */
    public static int getLoginType() {
        return getIntWithDefault("key_login_type", 0);
    }

    public static void setLoginType(int type) {
        setInt("key_login_type", type);
    }

    public static void setNeedRelogin(boolean needRelogin) {
        setBoolean("key_need_relogin", needRelogin);
    }

    public static boolean isNeedRelogin() {
        return getBoolean("key_need_relogin");
    }

    public static String getLoginAccount() {
        return getString("key_login_account");
    }

    public static void setLoginAccount(String account) {
        setString("key_login_account", account);
    }

    public static String getAppLang() {
        return getString("key_app_lang");
    }

    public static void setAppLang(String lang) {
        setString("key_app_lang", lang);
    }

    public static int getUserId() {
        return getInt("key_user_id");
    }

    public static void setUserId(int userId) {
        setInt("key_user_id", userId);
    }

    public static int getOpenCount() {
        return getIntWithDefault("key_open_count", 0);
    }

    public static void setOpenCount(int count) {
        setInt("key_open_count", count);
    }

    /**
     * Defaults to 5 stars, so AppUtils.shouldPromptRate will not prompt until a lower rating is
     * stored.
     */
    public static int getNumRateStar() {
        return getIntWithDefault("num_rate_star", 5);
    }

    public static void setNumRateStar(int num) {
        setInt("num_rate_star", num);
    }

    /**
     * Together with the open count this sets the window that AppUtils.shouldPromptRate measures;
     * both values default to 0.
     */
    public static int getLastRate3StarOpenCount() {
        return getIntWithDefault("key_last_rate_3_star_open_count", 0);
    }

    public static void setLastRate3StarOpenCount(int count) {
        setInt("key_last_rate_3_star_open_count", count);
    }

    /**
     * Parses the stored JSON map. A missing value or a parse failure yields an empty map, and a
     * failure is only logged.
     */
    public static HashMap<String, Integer> getEditItemsOrder() {
        String val = getString("key_edit_items_order");
        HashMap<String, Integer> ret = new HashMap<>();
        if (!TextUtils.isEmpty(val)) {
            Gson gson = new Gson();
            try {
                ret = gson.fromJson(val, new TypeToken<HashMap<String, Integer>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Saves the map as JSON under the key that getEditItemsOrder reads back.
     */
    public static void setEditItemsOrder(HashMap<String, Integer> order) {
        Gson gson = new Gson();
        setString("key_edit_items_order", gson.toJson(order));
    }
}
