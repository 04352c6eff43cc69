/*
 * Settings menu with two rows, language and units. Each tap first logs a named analytics event
 * through AnalyticsLogger, then starts ChangeLanguageActivity or UnitsSettingActivity on top of
 * this screen, which stays open underneath. The screen's layout is supplied by getLayoutId.
 */
package co.melrenex.pinkbird.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AnalyticsLogger

class AppSettingsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_app_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tvChangeLanguage).setOnClickListener {
            AnalyticsLogger.logEvent(this, "Page_Settings_Click_Language")
            startActivity(Intent(this, ChangeLanguageActivity::class.java))
        }
        findViewById<TextView>(R.id.tvUnits).setOnClickListener {
            AnalyticsLogger.logEvent(this, "Page_Settings_Click_Units")
            startActivity(Intent(this, UnitsSettingActivity::class.java))
        }
    }
}
