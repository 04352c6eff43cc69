/*
 * Keeps one app-wide weak reference to the last activity passed to setCurrentActivity; readers get
 * null if nothing was set yet or that activity has been collected.
 */
package co.melrenex.pinkbird.util;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Remembers the last resumed activity (weakly, so a finished activity can be collected).
 */
public class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();

    private WeakReference<Activity> currentActivity;

    private ActivityTracker() {}

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public Context getCurrentContext() {
        // Returns the same object as getCurrentActivity, typed as Context, so it may be null.
        return getCurrentActivity();
    }
}
