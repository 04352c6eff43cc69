/*
 * Shows the start screen's choice between getting started and restoring an account, and records
 * that it was shown. onCreate wires the two buttons and the agreement text, logs the page view,
 * sets a pref flag, and closes the screen once AppLiveData reports the main screen shown. Each
 * onResume replays the bird animation. The agreement text is a single view whose left half opens
 * the privacy policy and right half the user agreement, decided in its touch listener.
 */
package co.melrenex.pinkbird.activity

import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.ui.openLogin
import co.melrenex.pinkbird.ui.openPrivacyPolicy
import co.melrenex.pinkbird.ui.openUserAgreement
import co.melrenex.pinkbird.util.GdprUtils
import co.melrenex.pinkbird.util.Prefs

import com.airbnb.lottie.LottieAnimationView

import kotlinx.android.synthetic.main.activity_start_choose.*

/**
 * 启动页选择：开始使用/恢复账号
 *
 */
class StartChooseActivity : BaseActivity() {

    /**
     * 是否触碰了可点击的区域
     */
    private var touchPressed = false

    override fun getLayoutId(): Int {
        return R.layout.activity_start_choose
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()

        AnalyticsLogger.logEvent(this, "Page_NewOrRestore_Show")

        // The flag is written on every onCreate, not only the first time the screen appears.
        Prefs.setBoolean("key_has_show_choose_start", true)

        // With this activity as lifecycle owner, the callback only runs while it is active; a null
        // or false value leaves the screen open.
        AppLiveData.mainScreenShown.observe(this, Observer {
            if (it == true) {
                finish()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Runs on the main thread 300 ms after each onResume, so coming back to this screen
        // replays the animation at 0.65 speed.
        findViewById<LottieAnimationView>(R.id.lavPinkbirdAnim).postDelayed({
            findViewById<LottieAnimationView>(R.id.lavPinkbirdAnim).apply {
                speed = 0.65f
            }
            findViewById<LottieAnimationView>(R.id.lavPinkbirdAnim).playAnimation()
        }, 300)
    }

    private fun setupViews() {
        toolbar?.visibility = View.GONE
        tvGetStartedBtn.setOnClickListener {
            AnalyticsLogger.logEvent(this, "Page_NewOrRestore_Click_New")
            AppInitializer.trackEvent(131)
            AppInitializer.trackEvent(1312)
            startActivity(Intent(activityContext, GuideActivity::class.java))

        }
        tvRestoreBtn.setOnClickListener {
            AppInitializer.trackEvent(132)
            AnalyticsLogger.logEvent(this, "Page_NewOrRestore_Click_Restore")
            openLogin()
        }
        // ACTION_DOWN arms touchPressed and returns true, which keeps the gesture coming so
        // ACTION_UP arrives; an unarmed ACTION_UP and every other action return false and are left
        // to the view.
        tvPrivacyAgreement.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchPressed = true
                }
                MotionEvent.ACTION_UP ->
                    if (touchPressed) {
                        // The hit rect is in parent coordinates while event.x is view-local, so
                        // the split is at half the rect's width, the view's own middle.
                        val rect = Rect()
                        tvPrivacyAgreement.getHitRect(rect)
                        // 左半边打开隐私政策，右半边打开用户协议
                        if (event.x < rect.width() / 2) {
                            openPrivacyPolicy()
                        } else {
                            openUserAgreement()
                        }
                        // Reports the handled tap as a click, as Android expects of views with
                        // custom touch handling.
                        tvPrivacyAgreement.performClick()
                    } else {
                        return@setOnTouchListener false
                    }
                else -> return@setOnTouchListener false
            }
            true
        }
        // INVISIBLE hides the text but keeps its layout space, so the buttons do not shift.
        if (GdprUtils.isGdprAccepted()) {
            tvPrivacyAgreement.visibility = View.INVISIBLE
        }
    }

    override fun onDestroy() {
        // Removes observers from homeCardState; the flag observed in onCreate is bound to this
        // lifecycle owner.
        AppLiveData.homeCardState.removeObservers(this)
        super.onDestroy()
    }
}
