/*
 * Sets or clears the app passcode. The hint text and the visibility of the clear button follow
 * AppUtils.isPrivacyAccepted(). Setting the passcode stores only its MD5 hash through Prefs, the
 * same hash the unlock screen compares against; clearing stores an empty string in its place. Both
 * actions close the screen.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.util.AppUtils
import co.melrenex.pinkbird.util.Md5Util
import co.melrenex.pinkbird.util.Prefs

/**
 * Passcode settings (Me -> privacy): sets a passcode, stored only as its MD5 hash, or clears it.
 */
class PrivacyActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_privacy

    override fun initViews() {
        toolbarTitleTv.text = getString(R.string.privacy_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val passcodeView = findViewById<EditText>(R.id.etPasscode)!!
        val confirmView = findViewById<EditText>(R.id.etPasscodeConfirm)!!
        val hintView = findViewById<TextView>(R.id.tvPasscodeHint)!!
        val clearButton = findViewById<Button>(R.id.btnClearPasscode)!!

        val passcodeSet = AppUtils.isPrivacyAccepted()
        hintView.setText(if (passcodeSet) R.string.passcode_is_on else R.string.passcode_is_off)
        clearButton.visibility = if (passcodeSet) View.VISIBLE else View.GONE

        findViewById<Button>(R.id.btnSetPasscode)!!.setOnClickListener {
            val passcode = passcodeView.text.toString()
            // Length is checked first: "12" is refused as too short, even if the confirmation
            // differs.
            if (passcode.length < 4) {
                hintView.setText(R.string.passcode_too_short)
            } else if (passcode != confirmView.text.toString()) {
                hintView.setText(R.string.passcode_not_match)
            } else {
                Prefs.setPrivacyHashCode(Md5Util.md5(passcode))
                finish()
            }
        }
        clearButton.setOnClickListener {
            // Overwrites the stored hash with an empty string and closes the screen.
            Prefs.setPrivacyHashCode("")
            finish()
        }
    }
}
