/*
 * Drives the "Me" tab screen. It shows the user profile's period length, cycle length, nickname,
 * avatar and, for positive login types, a step label, and lets the user edit the two lengths
 * through expandable pickers. onViewCreated wires the click listeners once and starts a sync,
 * while onStart rebinds the profile from AppLiveData each time the screen becomes visible, so the
 * mutable currProfile field holds the copy that the save listeners edit. A saved edit updates its
 * label, writes the profile on the IO scheduler and posts LiveData flags for other observers.
 * Delete-all runs from a confirm dialog to a loading dialog, then a local wipe, then a server call
 * whose callbacks dismiss the loading dialog and report the outcome by toast.
 */
package co.melrenex.pinkbird.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.AboutActivity
import co.melrenex.pinkbird.activity.AppSettingsActivity
import co.melrenex.pinkbird.activity.DataSyncActivity
import co.melrenex.pinkbird.activity.PrivacyActivity
import co.melrenex.pinkbird.activity.SettingActivity
import co.melrenex.pinkbird.activity.TrackingOptionsActivity
import co.melrenex.pinkbird.activity.VipActivity
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.calendar.RecordCache
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.net.ApiClient
import co.melrenex.pinkbird.net.response.ApiCallback
import co.melrenex.pinkbird.net.response.DeleteResponse
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.sync.SyncHelper
import co.melrenex.pinkbird.util.FeedbackHelper
import co.melrenex.pinkbird.util.Prefs
import co.melrenex.pinkbird.util.UiUtils
import co.melrenex.pinkbird.view.ExpandablePickerView
import co.melrenex.pinkbird.view.GImageView
import co.melrenex.pinkbird.viewmodel.VipViewModel
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MeFragment : BaseFragment() {
    /**
     * Assigned only in bindProfile during onStart, so any read before the first onStart throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currProfile: UserProfile
    /**
     * Kept as a field so the delete request's callbacks can dismiss it later; stays null until the
     * user first confirms a delete.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Resolves to the layout returned by the fragmentLayout getter at the bottom of the class.
     */
    override fun getLayoutId(): Int =
        fragmentLayout
    private var vipViewModel: VipViewModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so the view exists for requireView; listeners are wired once per view
        // creation, not on every onStart.
        setupClickListeners()
        // Starts a sync each time the view is created, passing the application context instead of
        // the fragment's.
        SyncHelper.startSync(App.context)
        val vipView = requireView().findViewById<LinearLayout>(R.id.ll_vip)
        vipView.visibility = if (TextUtils.equals("cn", "cn")) View.GONE else View.VISIBLE
        AnalyticsLogger.logEvent(activity, "Page_Me_Show")
    }

    /**
     * bind user profile to ui
     */
    override fun onStart() {
        super.onStart()
        bindProfile()
    }

    @SuppressLint("WrongConstant")
    private fun bindProfile() {
        // Falls back to a fresh UserProfile when the LiveData is empty; its lop and loc must then
        // be non-null, or the !! reads below throw.
        currProfile = AppLiveData.profileData.value ?: UserProfile()
        // period length choices: 2..14 days
        val periodLengthData = Array(13) { (it + 2).toString() }
        // Caps the period length so the picker index lop - 2 stays within the 13 entries (highest
        // index 12); a stored 20 becomes 14, which gives index 12. The cap changes only the
        // in-memory profile and is not saved here.
        if (currProfile.lop!! > 14) {
            currProfile.lop = 14
        }
        // The initial selection is the day count minus 2; for example, 5 days selects index 3.
        requireView().findViewById<ExpandablePickerView>(R.id.epvPeriodLength).setPickerData(0, periodLengthData, currProfile.lop!! - 2)
        requireView().findViewById<ExpandablePickerView>(R.id.epvPeriodLength).setOnSaveClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Converts the picker index back to days, so index 3 gives 5.
                val currentSetting = requireView().findViewById<ExpandablePickerView>(R.id.epvPeriodLength).getPickerSelected(0) + 2
                (mContext as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        // Only a changed value updates the label, saves the profile and posts the
                        // LiveData flags; saving the same value again only logs the analytics
                        // event below.
                        if (currProfile.lop == null || currProfile.lop != currentSetting) {
                            val tvPeriodLength = requireView().findViewById<TextView>(R.id.tvPeriodLength)
                            tvPeriodLength.setText(resources.getQuantityString(R.plurals.text_days, currentSetting, currentSetting))
                            currProfile.lop = currentSetting
                            AppInitializer.trackEvent(242)
                            // Runs after lop is assigned, because saveProfile writes the whole
                            // currProfile object.
                            saveProfile()
                            // Both period and cycle edits post reportDotShown; periodLengthChanged
                            // is posted only by the period edit and cycleChanged only by the cycle
                            // edit, so observers can tell which one changed.
                            AppLiveData.reportDotShown.postValue(true)
                            AppLiveData.periodLengthChanged.postValue(true)
                        }
                        AnalyticsLogger.logEventWithParam(activity, "Page_Me_PeriodLength_Click_Save", "PeriodLength", currentSetting)
                    }
                })
            }
        })
        // cycle length choices: 15..100 days
        val cycleLengthData = Array(86) { (it + 15).toString() }
        // The 86 entries cover 15 to 100 days, and the selection is loc - 15; a 28-day cycle
        // selects index 13.
        requireView().findViewById<ExpandablePickerView>(R.id.epvCycleLength).setPickerData(0, cycleLengthData, currProfile.loc!! - 15)
        requireView().findViewById<ExpandablePickerView>(R.id.epvCycleLength).setOnSaveClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Index back to days: index 13 gives 28.
                val currentSetting = requireView().findViewById<ExpandablePickerView>(R.id.epvCycleLength).getPickerSelected(0) + 15
                (mContext as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        if (currProfile.loc == null || currProfile.loc != currentSetting) {
                            val tvCycleLength = requireView().findViewById<TextView>(R.id.tvCycleLength)
                            tvCycleLength.setText(resources.getQuantityString(R.plurals.text_days, currentSetting, currentSetting))
                            currProfile.loc = currentSetting
                            AppInitializer.trackEvent(243)
                            saveProfile()
                            AppLiveData.reportDotShown.postValue(true)
                            AppLiveData.cycleChanged.postValue(true)
                        }
                        AnalyticsLogger.logEventWithParam(activity, "Page_Me_CycleLength_Click_Save", "CycleLength", currentSetting)
                    }
                })
            }
        })
        // The step label is filled only when the login type is positive; step is used as an index
        // into the text_step array and must fall inside it.
        if (Prefs.getLoginType()>0){
            requireView().findViewById<TextView>(R.id.tvStep).text  = getString(R.string.text_step,resources.getStringArray(R.array.text_step)[currProfile.step!!])
        }
        // The plural-aware "days" text uses the length both as the quantity that picks the plural
        // form and as the format argument.
        requireView().findViewById<TextView>(R.id.tvCycleLength).setText(resources.getQuantityString(R.plurals.text_days, currProfile.loc!!, currProfile.loc))
        requireView().findViewById<TextView>(R.id.tvPeriodLength).setText(resources.getQuantityString(R.plurals.text_days, currProfile.lop!!, currProfile.lop))
        UiUtils.loadImage(activity, requireView().findViewById<GImageView>(R.id.ivUserAvatar), UiUtils.getDimenPixels(R.dimen.user_avatar_size), currProfile.icon, R.drawable.img_profile)
        // The nickname is set only when it is non-empty; otherwise the text already in the layout
        // stays.
        if (!TextUtils.isEmpty(currProfile.nickname)) {
            requireView().findViewById<TextView>(R.id.tvNickname).setText(currProfile.nickname)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 108 is the request code passed when SettingActivity is opened from the user-info
            // row. A result carrying close_main = true finishes the host activity; missing data or
            // a missing extra leaves it open.
            108 -> if (data != null) {
                if (data.getBooleanExtra("close_main", false)) {
                    activity?.finish()
                }
            }
        }
    }

    private fun setupClickListeners() {
        requireView().findViewById<RelativeLayout>(R.id.rlUserInfo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivityForResult(Intent(mContext, SettingActivity::class.java), 108)
                AppInitializer.trackEvent(245)
                AnalyticsLogger.logEvent(activity, "Page_Profile_Show")
            }
        })
        // The label and its row toggle the same picker, so each one gets the same listener.
        val periodLengthViews = arrayOf<View>(requireView().findViewById<TextView>(R.id.tvPeriodLength), requireView().findViewById<LinearLayout>(R.id.llPeriodLength))
        for (view in periodLengthViews) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AnalyticsLogger.logEvent(activity, "Page_Me_Click_PeriodLength")
                    // A second tap collapses the open picker. Expanding this picker also collapses
                    // the cycle picker, so at most one picker is open.
                    if (requireView().findViewById<ExpandablePickerView>(R.id.epvPeriodLength).isExpanded()) {
                        requireView().findViewById<ExpandablePickerView>(R.id.epvPeriodLength).collapse()
                    } else {
                        requireView().findViewById<ExpandablePickerView>(R.id.epvPeriodLength).expand()
                        if (requireView().findViewById<ExpandablePickerView>(R.id.epvCycleLength).isExpanded()) {
                            requireView().findViewById<ExpandablePickerView>(R.id.epvCycleLength).collapse()
                        }
                    }
                }
            })
        }
        val cycleLengthViews = arrayOf<View>(requireView().findViewById<TextView>(R.id.tvCycleLength), requireView().findViewById<LinearLayout>(R.id.llCycleLength))
        for (view in cycleLengthViews) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AnalyticsLogger.logEvent(activity, "Page_Me_Edit_CycleLength")
                    if (requireView().findViewById<ExpandablePickerView>(R.id.epvCycleLength).isExpanded()) {
                        requireView().findViewById<ExpandablePickerView>(R.id.epvCycleLength).collapse()
                    } else {
                        // Mirror of the period-length handler: the period picker is closed before
                        // this one opens.
                        if (requireView().findViewById<ExpandablePickerView>(R.id.epvPeriodLength).isExpanded()) {
                            requireView().findViewById<ExpandablePickerView>(R.id.epvPeriodLength).collapse()
                        }
                        requireView().findViewById<ExpandablePickerView>(R.id.epvCycleLength).expand()
                    }
                }
            })
        }
        requireView().findViewById<TextView>(R.id.tvDataSync).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AnalyticsLogger.logEvent(activity, "Page_Me_Click_SynaData")
                startActivity(Intent(activity, DataSyncActivity::class.java))
            }
        })
        requireView().findViewById<TextView>(R.id.tvPrivacy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AnalyticsLogger.logEvent(activity, "Page_Me_Click_Passcode")
                startActivity(Intent(activity, PrivacyActivity::class.java))
            }

        })
        requireView().findViewById<TextView>(R.id.tvAbout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(activity, AboutActivity::class.java))
            }

        })
        requireView().findViewById<TextView>(R.id.tvFeedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Nothing is sent when the fragment has no activity.
                activity?.let {
                    AnalyticsLogger.logEvent(activity, "Page_Me_Click_Feedback")
                    FeedbackHelper.sendFeedbackEmail(it)
                }
            }
        })
        requireView().findViewById<TextView>(R.id.tvTrackingOptions).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(activity, TrackingOptionsActivity::class.java))
            }

        })
        requireView().findViewById<TextView>(R.id.tvSettings).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AnalyticsLogger.logEvent(activity, "Page_Me_Click_Settings")
                startActivity(Intent(activity, AppSettingsActivity::class.java))
            }

        })
        requireView().findViewById<TextView>(R.id.tvRateForUs).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                activity?.let {
                    // The dialog gets the activity as its context before it is shown through that
                    // activity's support fragment manager under the tag "rate".
                    var dialog = RateDialog()
                    dialog.setContext(it)
                    dialog.show(it.supportFragmentManager, "rate")
                    AppInitializer.trackEvent(312)
                    AnalyticsLogger.logEvent(activity, "Page_Me_Click_Rate")
                }
            }
        })
        requireView().findViewById<LinearLayout>(R.id.ll_vip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The same "Tabme" source value goes in the intent extras and in the analytics
                // parameter.
                val bundle = Bundle()
                bundle.putString("FromPage", "Tabme")
                val intent = Intent(activity, VipActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                AnalyticsLogger.logEventWithParam(activity, "Page_Vip_Show", "FromPage", "Tabme")
            }
        })
        requireView().findViewById<TextView>(R.id.tvDeleteAll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showDeleteConfirmDialog()
            }

        })
    }

    private fun showDeleteConfirmDialog() {
        AppInitializer.trackEvent(256)
        // Returns without showing the dialog when the fragment is detached.
        val context = context ?: return
        MaterialDialog.Builder(context)
                .content(R.string.are_you_sure_to_delete_all)
                .positiveColor(ContextCompat.getColor(App.context, R.color.textColorHighlight))
                .negativeColor(ContextCompat.getColor(App.context, R.color.textColorHighlight))
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .dismissListener(DismissDialogListener)
                .onNegative(DialogDismissCallback)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                        // The confirmation is dismissed first, and any earlier loading dialog is
                        // dismissed before it is replaced, so the field only tracks the newest
                        // one; activity!! requires the fragment to be attached.
                        dialog.dismiss()
                        loadingDialog?.dismiss()
                        loadingDialog = LoadingDialog(activity!!)
                        loadingDialog!!.show()
                        deleteAllRecordsAndSync()
                    }

                })
                .build()
                ?.apply {
                    // A tap outside the dialog does not cancel it; only the buttons close it.
                    setCanceledOnTouchOutside(false)
                    show()
                }
    }

    /**
     * Local records and the in-memory cache are cleared, and cycleChanged is posted, before the
     * server request starts. A failed request therefore leaves local data already deleted and only
     * shows the retry toast.
     */
    private fun deleteAllRecordsAndSync() {
        RecordsRepository.deleteAll()
        RecordCache.instance.clearRecords()
        AppLiveData.cycleChanged.postValue(true)
        ApiClient.getInstance().deleteAccount(object : ApiCallback<DeleteResponse> {
            override fun onSuccess(obj: DeleteResponse) {
                onDeleteSuccess(obj)
            }

            override fun onError(code: Int, error: String) {
                loadingDialog?.dismiss()
                showToast(R.string.please_try_again_later)
            }

            override fun onFailure() {
                loadingDialog?.dismiss()
                showToast(R.string.please_try_again_later)
            }

            // Pending change records are cleared only after the server reports success.
            private fun onDeleteSuccess(response: DeleteResponse) {
                loadingDialog?.dismiss()
                SyncHelper.clearChangeRecords()
                showToast(R.string.delete_success)
            }
        })
    }

    /**
     * Posts the toast with runOnUiThread, so it works from any callback thread. It is dropped when
     * the fragment has no activity, and getString runs at post time, so the fragment must still be
     * attached then.
     */
    private fun showToast(resId: Int) {
        activity?.let {
            it.runOnUiThread(object : Runnable {
                override fun run() {
                    UiUtils.showPlainToast(getString(resId))
                }

            })
        }
    }

    /**
     * Both pickers are collapsed and pending toasts cancelled before super.onPause, so the screen
     * comes back with both pickers closed.
     */
    override fun onPause() {
        if (requireView().findViewById<ExpandablePickerView>(R.id.epvPeriodLength).isExpanded()) {
            requireView().findViewById<ExpandablePickerView>(R.id.epvPeriodLength).collapse()
        }
        if (requireView().findViewById<ExpandablePickerView>(R.id.epvCycleLength).isExpanded()) {
            requireView().findViewById<ExpandablePickerView>(R.id.epvCycleLength).collapse()
        }
        UiUtils.cancelToasts()
        super.onPause()
    }

    private fun saveProfile() {
        // Fire-and-forget: the database write runs on the IO scheduler. The consumer writes the
        // currProfile field, not its emitted argument, so an onStart that rebinds the field before
        // the write runs causes the newer object to be stored.
        Observable.just(currProfile)
                .observeOn(Schedulers.io())
                .subscribe(object : Consumer<UserProfile> {
                    override fun accept(userProfile: UserProfile) {
                        ProfileRepository.update(this@MeFragment.currProfile)
                    }

                })
    }

    override fun onDestroy() {
        vipViewModel?.release()
        super.onDestroy()
    }

    companion object {
        /**
         * The dismiss listener and negative callback are kept as companion objects so every
         * confirm dialog can share them.
         */
        private val DismissDialogListener: DialogInterface.OnDismissListener = DialogInterface.OnDismissListener { dialogInterface -> dialogInterface.dismiss() }
        private val DialogDismissCallback: MaterialDialog.SingleButtonCallback = object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                dialog.dismiss()
            }
        }
    }

    /**
     * The layout resource that getLayoutId returns.
     */
    val fragmentLayout: Int
        get() = R.layout.fragment_me
}
