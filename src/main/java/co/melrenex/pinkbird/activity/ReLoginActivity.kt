package co.melrenex.pinkbird.activity

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.util.Prefs
import kotlinx.android.synthetic.main.activity_relogin.*

/**
 * Logs the stored account in again once its session is no longer valid; the rest is LoginActivity's.
 */
class ReLoginActivity : LoginActivity() {

    override fun getLayoutId(): Int = R.layout.activity_relogin

    // Replaces the device-account lookup: the stored account is filled in and locked, so only the
    // password can be entered.
    override fun fillAccount() {
        toolbarTitleTv.text = getString(R.string.net_relogin_title)
        etAccount.apply {
            setText(Prefs.getLoginAccount())
            isEnabled = false
        }
    }
}
