package co.melrenex.pinkbird.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts started activities: the listener hears when the first one starts (app comes to the
 * foreground) and when the last one stops (app goes to the background).
 */
object ForegroundTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Counts starts minus stops across all activities. Only the 0 and 1 transitions matter to the
     * listener.
     */
    private var startedCount = 0
    private var listener: Listener? = null

    fun register(application: Application, listener: Listener) {
        this.listener = listener
        // Counting restarts at zero, so an activity that started before registration is never
        // counted, and the guard below ignores its stop.
        startedCount = 0
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        // The increment comes after the test, so only the 0 to 1 step reports foreground. For
        // example, A starts (0 to 1, foreground), then B starts (1 to 2, nothing).
        if (startedCount++ == 0) {
            listener?.onAppForeground()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The > 0 check keeps the count from going below zero when a stop arrives for a start that
        // was never counted.
        if (startedCount > 0 && --startedCount == 0) {
            listener?.onAppBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    interface Listener {
        fun onAppForeground()

        fun onAppBackground()
    }
}
