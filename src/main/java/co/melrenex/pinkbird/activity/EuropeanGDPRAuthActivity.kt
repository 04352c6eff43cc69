/*
 * Launch-time privacy consent screen, shown full screen without the toolbar. Accepting stores
 * key_has_grant_european_gdpr_auth in Prefs and goes to SplashActivity. The close icon only
 * finishes and leaves the flag unset. Each button also reports numbered and named analytics
 * events, and tapping the agreement text opens the privacy policy.
 */
package co.melrenex.pinkbird.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.ui.openPrivacyPolicy
import co.melrenex.pinkbird.util.Prefs

class EuropeanGDPRAuthActivity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInitializer.trackEvent(1117)

        AnalyticsLogger.logEvent(this, "Page_LaunchPrivacy_Show")

        // The same flag is passed as both value and mask, so only FLAG_FULLSCREEN changes.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        toolbar.visibility = View.GONE
        // Html.fromHtml turns the br and font tags into a line break and a colored span.
        findViewById<TextView>(R.id.tvPrivacyAgreement).text =
                Html.fromHtml("By tapping I Accept,<br/> you agree to the <font color='#40CBD4'>Privacy Policy</font>")

        findViewById<TextView>(R.id.tvPrivacyAgreement).setOnClickListener {
            this.openPrivacyPolicy()
            AppInitializer.trackEvent(1114)
        }

        findViewById<TextView>(R.id.tvAcceptBtn).setOnClickListener {
            AppInitializer.trackEvent(1115)
            AnalyticsLogger.logEvent(this, "Page_LaunchPrivacy_Click_Agree")

            // The flag is saved before SplashActivity starts, so consent is already recorded when
            // the splash screen runs.
            Prefs.setBoolean("key_has_grant_european_gdpr_auth", true)
            val intent = Intent(this, SplashActivity::class.java)
            startActivity(intent)
            finish()
        }

        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            AppInitializer.trackEvent(1116)
            AnalyticsLogger.logEvent(this, "Page_LaunchPrivacy_Click_Close")
            finish()
        }
    }

    override fun getLayoutId() = R.layout.activity_european_gdpr_auth
}
