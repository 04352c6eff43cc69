package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.util.Md5Util
import co.melrenex.pinkbird.util.Prefs

/**
 * Lock screen App shows on return when a passcode is set (extra "action_mode": unlock). Only the
 * passcode whose MD5 matches the stored hash closes it; back leaves the app still locked.
 */
class PatternLockActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_pattern_lock

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lock screen shows no toolbar.
        toolbar.visibility = View.GONE
        val passcodeView = findViewById<EditText>(R.id.etLockPasscode)!!
        findViewById<Button>(R.id.btnUnlock)!!.setOnClickListener {
            // Only hashes are compared. The typed passcode is not kept.
            if (Md5Util.md5(passcodeView.text.toString()) == Prefs.getPrivacyHashCode()) {
                finish()
            } else {
                // A wrong passcode clears the field for the next try.
                passcodeView.setText("")
                findViewById<TextView>(R.id.tvLockHint)!!.setText(R.string.passcode_wrong)
            }
        }
    }

    override fun onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so the app stays
        // behind the lock.
        moveTaskToBack(true)
    }
}
