/*
 * Collects the page, activity and event calls made by the other tracking classes. Only logDebug
 * produces output, writing "code:name" to the Android log under the tag "StatisAgent"; every other
 * method has an empty body.
 */
package co.melrenex.pinkbird.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatisAgent {

    public static void logDebug(String eventCode, String eventName) {
        Log.d("StatisAgent", eventCode + ":" + eventName);
    }

    public static void logMessage(String message) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onEventSimple(Context context, String channel) {
    }

    public static void onEventWithParams(String eventId, Map<String, String> params) {
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }
}
