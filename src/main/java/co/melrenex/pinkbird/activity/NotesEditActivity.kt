/*
 * Hosts NotesEditFragment for editing notes and handles entry from a notification. From a
 * notification, it may show the message in a dialog, sets the edited item to 16 and makes today's
 * record current, all before the intent extras become the fragment's arguments. Back, from the
 * toolbar or the system button, asks the ad manager for an interstitial, closes the screen and
 * requests the calendar tab.
 */
package co.melrenex.pinkbird.activity

import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.MenuItem
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.application.UserDataManager
import co.melrenex.pinkbird.fragment.NotesEditFragment
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.util.DateFormatter
import co.melrenex.pinkbird.util.PeriodRecordPolicy
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.ads.InterstitialAd
import com.zalsabex.android.ad.AdManager

class NotesEditActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_notes_edit
    /**
     * The dialog's dismiss listener clears this field, so a non-null value means a dialog built
     * here has not been dismissed yet.
     */
    private var dialog: MaterialDialog? = null

    fun setDialog(dialog: MaterialDialog?) {
        this.dialog = dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("enter_from_notification")) {
            AppInitializer.trackEvent(233)
            val title = intent.getStringExtra("enter_from_notification_title")
            val body = intent.getStringExtra("enter_from_notification_body")
            // The dialog appears only when both strings are present and non-empty.
            if (!title.isNullOrEmpty() && !body.isNullOrEmpty()) {
                showDialog(title, body)
            }
            // Must come before intent.extras is read below, since the fragment gets the extras as
            // they are at that point.
            intent.putExtra("edit_item_id", 16)
            UserDataManager.currentRecord = PeriodRecordPolicy.getRecord(App.today)
        }

        val fragment = NotesEditFragment()
        fragment.arguments = intent.extras
        // Committed at once so the fragment is attached before onCreate returns, even if state has
        // already been saved.
        supportFragmentManager.beginTransaction().add(R.id.flContainer, fragment).commitNowAllowingStateLoss()

    }

    override fun onDestroy() {
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        super.onDestroy()
    }

    private fun showDialog(title: String, body: String) {
        val builder = MaterialDialog.Builder(this@NotesEditActivity)
        dialog?.dismiss()
        dialog = builder.content(body).positiveColor(ContextCompat.getColor(activityContext, R.color.textColorHighlight)).positiveText(android.R.string.ok).dismissListener(DialogInterface.OnDismissListener {
            setDialog(null)
        }).onPositive(DismissCallback).build()
        // Touches outside the dialog do not close it; the OK button does, through DismissCallback.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    private object DismissCallback : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // The observer is bound to this activity's lifecycle and shows the ad only when the
        // emitted value is an InterstitialAd.
        AdManager.getInstance().observeAd(this, Observer { ad ->
            if (ad is InterstitialAd) {
                ad.show()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }, "ca-app-pub-0000000000000000/0000000000")
        super.onBackPressed()
        AppLiveData.calendarTabRequested.postValue(true)
    }


    fun updateTitle(record: UserRecord?) {
        // Elvis binds tighter than >, so a null record or a date of 0 or less leaves the title
        // unchanged.
        if (toolbarTitleTv != null && record?.date ?: 0 > 0) {
            toolbarTitleTv.text = DateFormatter.format(record?.date ?: 0)
        }
    }
}
