/*
 * Overlay guide that points at a view-cycle control with a pulsing dot. Tapping either shadow view
 * just closes it. Tapping the window or the label completes the guide: it records an event, stops
 * the pulse, finishes, and posts true to AppLiveData.cycleGuideDone. onCreate also sets
 * AppLiveData.homeCardState, and onResume marks the guide as shown in Prefs.
 */
package co.melrenex.pinkbird.activity

import android.animation.AnimatorSet
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.util.GdprUtils
import co.melrenex.pinkbird.util.Prefs
import co.melrenex.pinkbird.util.UiUtils
import kotlinx.android.synthetic.main.activity_calendar_view_cycle.*

class CalendarViewCycleActivity : AppCompatActivity() {

    // Held so hideClickDot can cancel the pulse that showClickDot started; it stays null until
    // showClickDot runs.
    private var pulseAnimator: AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_view_cycle)

        vShadow1.setOnClickListener { finish() }
        vShadow2.setOnClickListener { finish() }

        vWindow.setOnClickListener { completeGuide() }
        tvViewCycle.setOnClickListener { completeGuide() }

        showClickDot()
        AppLiveData.homeCardState.value = 5
    }

    override fun onResume() {
        super.onResume()
        Prefs.setBoolean("key_has_show_view_cycle_guide", true)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(GdprUtils.wrapContext(newBase))
    }

    private fun completeGuide() {
        AppInitializer.trackEvent(154)
        hideClickDot()
        finish()
        // postValue delivers asynchronously on the main thread, so observers see true after this
        // method returns.
        AppLiveData.cycleGuideDone.postValue(true)
    }

    fun showClickDot() {
        ivClickDot.visibility = View.VISIBLE
        pulseAnimator = UiUtils.createPulseAnimator(ivClickDot)
        pulseAnimator?.cancel()
        pulseAnimator?.start()
    }

    private fun hideClickDot() {
        // The visibility check makes a second call do nothing.
        if (ivClickDot.visibility == View.VISIBLE) {
            ivClickDot.visibility = View.GONE
            pulseAnimator?.cancel()
        }
    }
}
