/*
 * Sends Firebase Analytics events. The single-parameter and no-parameter forms both go through
 * logEventWithParams, which copies a map of values into a Bundle, appends shared user-state fields
 * and logs the event under the given name.
 */
package co.melrenex.pinkbird.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.util.AppUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsLogger {

    /**
     * Wraps the one pair in a map, so a null value ends up as the string "null".
     */
    public static void logEventWithParam(Context context, String event, String paramKey, Object param){
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(paramKey, param);
        logEventWithParams(context, event, paramsMap);
    }

    public static void logEvent(Context context, String event){
        logEventWithParams(context, event, null);
    }

    public static void logEventWithParams(Context context, String event, Map<String, Object> paramsMap){
        // A null context or a null or empty event name drops the event without logging anything.
        if(context == null || TextUtils.isEmpty(event)){
            return;
        }
        Bundle params = new Bundle();
        if(paramsMap != null && !paramsMap.isEmpty()){
            for(Map.Entry<String, Object> entry : paramsMap.entrySet()){
                // Integer and Long values keep their numeric types. Every other value, null
                // included, is stored through String.valueOf.
                if(entry.getValue() instanceof Integer){
                    params.putInt(entry.getKey(), (Integer) entry.getValue());
                }else if(entry.getValue() instanceof Long){
                    params.putLong(entry.getKey(), (Long) entry.getValue());
                }else{
                    params.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        // These keys are written after the caller's entries, so they replace any caller values
        // under the same names; isNew is 1 when App.isFirstLaunch is set.
        params.putInt("isNew", App.isFirstLaunch ? 1 : 0);
        params.putInt("isLogin", AppUtils.isLoginTypeSet() ? 1 : 0);
        params.putString("channel", "");
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }
}
