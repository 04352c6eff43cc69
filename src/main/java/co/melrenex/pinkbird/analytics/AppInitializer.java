/*
 * Sets up crash reporting and activity page tracking at app start, and turns the home screen's day
 * status into an analytics event. init builds Crashlytics through Fabric, sets the channel,
 * reports it to StatisAgent and registers lifecycle callbacks that report every activity's resume
 * and pause as a page start and end. updateTodayStatus keeps the raw status in the static
 * cycleStatus, which getCycleStatus returns, and logs a Firebase event through AnalyticsLogger.
 * trackEvent sends numeric event ids to StatisAgent.
 */
package co.melrenex.pinkbird.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import co.melrenex.pinkbird.application.App;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AppInitializer {

    private static String channel;
    private static int cycleStatus;
    public static void init(App app) {
        initCrashlytics(app);

        // The channel has to be set before onEventSimple reads it, otherwise null would be passed
        // on.
        setDefaultChannel();
        StatisAgent.onEventSimple(app, channel);
        registerActivityCallbacks(app);
    }

    private static void initCrashlytics(App app) {
        Fabric fabric = new Fabric.Builder(app)
                .kits(new Crashlytics())
                .debuggable(false)
                .build();
        Fabric.with(fabric);
    }

    public static void setDefaultChannel() {
        channel = "google play";
    }



    public static void registerActivityCallbacks(App app) {
        // Registering on the application covers every activity started after init, so single
        // activities need no tracking code.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The canonical class name serves as the page name; Java returns null here for
                // anonymous or local activity classes.
                StatisAgent.onPageStart(activity.getClass().getCanonicalName());
                StatisAgent.onActivityResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                StatisAgent.onPageEnd(activity.getClass().getCanonicalName());
                StatisAgent.onActivityPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public static void trackEvent(int eventId, Object... params) {
        // Id 0 is ignored. One parameter is logged as it is, and several go through
        // Arrays.toString, so trackEvent(5, "a", "b") logs "5" with "[a, b]". With no parameters
        // only the id goes to logMessage.
        if (eventId == 0) return;
        if (params != null && params.length == 1) {
            StatisAgent.logDebug("" + eventId, "" + params[0]);
            return;
        }
        if (params != null && params.length > 1) {
            StatisAgent.logDebug("" + eventId, "" + Arrays.toString(params));
            return;
        }
        StatisAgent.logMessage("" + eventId);
    }

    public static void updateTodayStatus(Context context, int todayStatus) {
        // The raw code is stored before mapping, so getCycleStatus also returns codes that fall
        // through to "Empty".
        cycleStatus = todayStatus;
        int status = -1;
        int event = 2110;
        String statusName = "Empty";
        // Codes 1 and 3 map to "Period", 2 to "Safety2", 5 to "Safety1", 6 to "Fertility", 7 to
        // "OvulationDay", and any other code to "Empty".
        switch (todayStatus) {
            case 1:
            case 3:
                status = 1;
                event = 2111;
                statusName = "Period";
                break;
            case 2:
                status = 4;
                event = 2114;
                statusName = "Safety2";
                break;
            case 6:
            case 7:
                status = 3;
                event = 2112;
                statusName = todayStatus == 6 ? "Fertility" : "OvulationDay";
                break;
            case 5:
                status = 2;
                event = 2113;
                statusName = "Safety1";
                break;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("TodayStatus", statusName);
        AnalyticsLogger.logEventWithParams(context, "Page_TabHome_Show", params);
        // Besides the Firebase event, the numeric event is 114 on first launch and 211 otherwise.
        if (App.isFirstLaunch) {
            trackEvent(114);
        } else {
            trackEvent(211);
        }
    }

    public static int getCycleStatus() {
        return cycleStatus;
    }

    public static void logDefaultEvents(){
        // Neither call passes parameters, so both go to StatisAgent.logMessage.
        trackEvent(251);
        trackEvent(252);
    }
}
