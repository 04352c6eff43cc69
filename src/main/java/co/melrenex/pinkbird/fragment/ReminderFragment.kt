/*
 * Shows six reminder rows (period start, period end, ovulation start, ovulation day, ovulation
 * end, take drug), each with a title, a content line and an on/off switch. The numbers 0 to 5 tie
 * each row's views, switch and reminder together. findRemind reads a reminder from the current
 * AppLiveData.remindsData value, or falls back to a preset one. Flipping a switch first needs a
 * recorded period start; it then sets the reminder's enable flag, saves it on the io scheduler and
 * redraws that row. Tapping a row opens an editor activity instead.
 */
package co.melrenex.pinkbird.fragment

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.TextView

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.DrugRemindEditActivity
import co.melrenex.pinkbird.activity.MainActivity
import co.melrenex.pinkbird.activity.RemindEditActivity
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.application.UserDataManager
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.local.model.createPresetRemind
import co.melrenex.pinkbird.local.model.findRemindByUid
import co.melrenex.pinkbird.local.model.timeList
import co.melrenex.pinkbird.local.model.getTitleOrDefault
import co.melrenex.pinkbird.room.RemindsRepository
import co.melrenex.pinkbird.util.AppUtils.formatLocalized
import co.melrenex.pinkbird.util.DateFormatter
import co.melrenex.pinkbird.util.Prefs

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.fragment_remind.*

class ReminderFragment : BaseFragment() {
    // Built on the first showNoRecordDialog call and then reused for the fragment's lifetime, so
    // its buttons are never rebuilt.
    private var noRecordDialog: AlertDialog?=null
    // Non-null only while the notification prompt exists; the dismiss listener clears it, which
    // lets a later switch-on show the prompt again.
    private var notificationDialog: MaterialDialog?=null

    // When false, a remindsData emission redraws the rows and switches at once and sets this flag.
    // Further emissions are skipped until the next onResume clears the flag and redraws the row
    // text, though not the switches.
    private var refreshOnResume = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_remind
    }


    // Rows and switches are filled from whatever remindsData holds before the observer is
    // attached. The observer then redraws them when data arrives.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTitlesAndClicks()



        AppLiveData.remindsData.observe(viewLifecycleOwner, Observer {
            if (!refreshOnResume){
                refreshAllRows()
                syncSwitchStates()
            }
            refreshOnResume = true
        })

        AnalyticsLogger.logEvent(activity, "Page_Reminders_Show")

    }

    // Catches up on emissions the observer skipped while refreshOnResume was set, for example
    // after an editor activity saves a change.
    override fun onResume() {
        super.onResume()

        if (refreshOnResume){
            refreshOnResume = false
            refreshAllRows()
        }
    }

    // Switches are synced before their listeners are attached and before the row text is drawn.
    // Both read through findRemind, so rows show presets until real data exists.
    private fun bindTitlesAndClicks(){
        //title row
        tvPeriodStartTitle!!.setText(R.string.text_period_start)
        tvPeriodEndTitle!!.setText(R.string.text_period_end)
        tvOvulationStartTitle!!.setText(R.string.text_ovulation_start)
        tvOvulationDayTitle!!.setText(R.string.text_ovulation_day)
        tvOvulationEndTitle!!.setText(R.string.text_ovulation_end)
        tvTakeDrugTitle!!.setText(R.string.text_take_drug)
        //click
        vgPeriodStartContainer.setOnClickListener(onClickListener)
        vgPeriodEndContainer.setOnClickListener (onClickListener)
        vgOvulationStartContainer.setOnClickListener(onClickListener)
        vgOvulationDayContainer.setOnClickListener(onClickListener)
        vgOvulationEndContainer.setOnClickListener(onClickListener)
        vgTakeDrugContainer.setOnClickListener(onClickListener)
        //switch
        syncSwitchStates()

        // These are click listeners, not checked-change listeners, so the programmatic isChecked
        // writes in syncSwitchStates and handleNoticeSwitch never re-enter them.
        switchPeriodStartNotice!!.setOnClickListener(noticeSwitchListener)
        switchPeriodEndNotice!!.setOnClickListener(noticeSwitchListener)
        switchOvulationStartNotice!!.setOnClickListener(noticeSwitchListener)
        switchOvulationDayNotice!!.setOnClickListener(noticeSwitchListener)
        switchOvulationEndNotice!!.setOnClickListener(noticeSwitchListener)
        switchTakeDrugNotice!!.setOnClickListener(noticeSwitchListener)

        refreshAllRows()
    }


    // SwitchCompat has already toggled itself when onClick runs, so isChecked is the new state.
    // The permission prompt is requested before handleNoticeSwitch checks for a recorded period.
    private val noticeSwitchListener = View.OnClickListener {

        if (it is SwitchCompat) {
            if (it.isChecked){
                showNotificationPermissionDialog()
            }

            handleNoticeSwitch(it)
        }
    }

    // Without a recorded period start, the switch is turned back off and nothing is saved.
    // Otherwise the switch's view id picks reminder 0 to 5, and an analytics event is tracked only
    // when turning on.
    @SuppressLint("WrongConstant")
    private fun handleNoticeSwitch(switchView: SwitchCompat){

        if (!checkPeriodRecorded()){
            switchView.isChecked = false
            return
        }

        // This stays -1 for any view id not listed below, and the guard after the when then skips
        // saving and redrawing.
        var remindId = -1
        when(switchView.id){
            R.id.switchPeriodStartNotice ->{
                remindId = 0
                if (switchView.isChecked){
                    AppInitializer.trackEvent(2321)
                }
            }

            R.id.switchPeriodEndNotice ->{
                remindId = 1
                if (switchView.isChecked){
                    AppInitializer.trackEvent(2322)
                }

            }

            R.id.switchOvulationStartNotice ->{
                remindId = 2
                if (switchView.isChecked){
                    AppInitializer.trackEvent(2323)
                }
            }

            R.id.switchOvulationDayNotice ->{
                remindId = 3
                if (switchView.isChecked){
                    AppInitializer.trackEvent(2324)
                }
            }

            R.id.switchOvulationEndNotice ->{
                remindId = 4
                if (switchView.isChecked){
                    AppInitializer.trackEvent(2325)
                }
            }

            R.id.switchTakeDrugNotice ->{
                remindId = 5
                if (switchView.isChecked){
                    AppInitializer.trackEvent(2326)
                }
            }
        }

        // saveRemind returns before the write happens, so the row is redrawn straight from the
        // changed object rather than waiting for the repository.
        if (remindId >= 0){
            val remind = findRemind(remindId)
            remind.enable = switchView.isChecked
            saveRemind(remind)
            updateRowView(remindId, remind)


        }

    }

    private fun syncSwitchStates(){
        // Comparing with true makes a null enable count as off.
        switchPeriodStartNotice?.isChecked = findRemind(0).enable == true
        switchPeriodEndNotice?.isChecked = findRemind(1).enable == true
        switchOvulationStartNotice?.isChecked = findRemind(2).enable == true
        switchOvulationDayNotice?.isChecked = findRemind(3).enable == true
        switchOvulationEndNotice?.isChecked = findRemind(4).enable == true
        switchTakeDrugNotice?.isChecked = findRemind(5).enable == true
    }

    // Redraws only the content text. The switches are left as they are and need syncSwitchStates.
    private fun refreshAllRows(){
        updateRowView(0, findRemind(0))
        updateRowView(1, findRemind(1))
        updateRowView(2, findRemind(2))
        updateRowView(3, findRemind(3))
        updateRowView(4, findRemind(4))
        updateRowView(5, findRemind(5))
    }

    // An enabled reminder shows its formatted schedule. A disabled one shows getTitleOrDefault of
    // its content. Any id outside 0 to 5 throws.
    private fun updateRowView(remindId: Int, remind: UserRemind){
        val contentView : TextView = when(remindId){
            0 -> tvPeriodStartContent
            1 -> tvPeriodEndContent
            2 -> tvOvulationStartContent
            3 -> tvOvulationDayContent
            4 -> tvOvulationEndContent
            5 -> tvTakeDrugContent
            else -> throw IllegalArgumentException("the remind id is not supported: $remindId")
        }

        val enabled = remind.enable == true
        if (enabled){
            contentView.text = formatRemindText(remindId, remind)
        }else{
            contentView.text = getTitleOrDefault(remindId, remind.content)
        }

    }

    // Rows 0 to 4 pair the date from the matching UserDataManager calendar with the first entry of
    // timeList, zero-padded, so hour 8 and min 5 give "08:05". Row 0 adds five spaces and the
    // two-days-ahead text. An empty timeList throws in every branch.
    private fun formatRemindText(remindId: Int, remind: UserRemind) : String = when(remindId){
        0 -> {
            val remindTime = remind.timeList[0]
            val periodStartCalendar = UserDataManager.periodBeginCalendar
            "${DateFormatter.formatDate(periodStartCalendar)} ${formatLocalized("%02d", remindTime.hour)}:${formatLocalized("%02d", remindTime.min)}     ${mContext.getString(R.string.text_two_days_ahead)}"
               }
        1 -> {
            val remindTime = remind.timeList[0]
            val periodEndCalendar = UserDataManager.periodEndCalendar
            "${DateFormatter.formatDate(periodEndCalendar)} ${formatLocalized("%02d", remindTime.hour)}:${formatLocalized("%02d", remindTime.min)}"
        }

        2 -> {
            val remindTime = remind.timeList[0]
            val ovulationStartCalendar = UserDataManager.ovulationStartCalendar
            "${DateFormatter.formatDate(ovulationStartCalendar)} ${formatLocalized("%02d", remindTime.hour)}:${formatLocalized("%02d", remindTime.min)}"
        }

        3 -> {
            val remindTime = remind.timeList[0]
            val ovulationDayCalendar = UserDataManager.ovulationDayCalendar
            "${DateFormatter.formatDate(ovulationDayCalendar)} ${formatLocalized("%02d", remindTime.hour)}:${formatLocalized("%02d", remindTime.min)}"
        }

        4 -> {
            val remindTime = remind.timeList[0]
            val ovulationEndCalendar = UserDataManager.ovulationEndCalendar
            "${DateFormatter.formatDate(ovulationEndCalendar)} ${formatLocalized("%02d", remindTime.hour)}:${formatLocalized("%02d", remindTime.min)}"
        }

        5 -> {
            // Joins every time with single spaces, so 8:00 and 20:30 give "08:00 20:30", which
            // fills text_everyday_x. reduce throws on an empty list.
            val times = remind.timeList.map {
                "${formatLocalized("%02d", it.hour)}:${formatLocalized("%02d", it.min)}"
            }.reduce{acc, string -> acc + " " + string}
            getString(R.string.text_everyday_x, times)
        }
        else -> throw IllegalArgumentException("the remind id is not supported: $remindId")
    }

    // Never returns null: a missing uid yields a fresh preset. A change to that preset reaches
    // storage only through saveRemind.
    private fun findRemind(remindId: Int): UserRemind {
        return AppLiveData.remindsData.value.findRemindByUid(remindId) ?: createPresetRemind(remindId)
    }

    // Writes to the repository on the scheduler from Schedulers.io() rather than inside the
    // click handler.
    private fun saveRemind(remind: UserRemind){
        // The returned Disposable is not kept, so the write is not cancelled when the fragment
        // goes away.
        io.reactivex.Observable.just(remind)
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(RemindSaver)
    }

    // A stateless singleton, so every save shares one consumer instead of allocating a new one per
    // click.
    private object RemindSaver : io.reactivex.functions.Consumer<UserRemind>{
        override fun  accept(remind: UserRemind){
            RemindsRepository.insertOrUpdate(remind)

        }
    }

    // Like the switches, every row first needs a recorded period start. Rows 0 to 4 log an event
    // and open RemindEditActivity with a title and the "id" extra.
    private val onClickListener = View.OnClickListener {
        if (!checkPeriodRecorded()){
            return@OnClickListener
        }

        // This stays 0 only for the drug row or an unknown view, and both return before
        // getString(titleRes) is reached.
        var titleRes = 0
        var remindId = -1

        when (it.id){
            R.id.vgPeriodStartContainer -> {
                AnalyticsLogger.logEvent(activity,"Page_Reminders_Click_PeriodStarts")
                titleRes = R.string.text_period_start
                remindId = 0
            }
            R.id.vgPeriodEndContainer -> {
                AnalyticsLogger.logEvent(activity,"Page_Reminders_Click_PeriodEnds")
                titleRes = R.string.text_period_end
                remindId = 1
            }
            R.id.vgOvulationStartContainer -> {
                AnalyticsLogger.logEvent(activity,"Page_Reminders_Click_FertilityStarts")
                titleRes = R.string.text_ovulation_start
                remindId = 2
            }
            R.id.vgOvulationDayContainer -> {
                AnalyticsLogger.logEvent(activity,"Page_Reminders_Click_Ovulation")
                titleRes = R.string.text_ovulation_day
                remindId = 3
            }
            R.id.vgOvulationEndContainer -> {
                AnalyticsLogger.logEvent(activity,"Page_Reminders_Click_FertilityEnds")
                titleRes = R.string.text_ovulation_end
                remindId = 4
            }
            R.id.vgTakeDrugContainer -> {
                remindId = 5
            }
        }
        // The drug editor receives its id under "remindId" rather than "id", and its analytics
        // event is logged after the activity starts.
        if (remindId < 0 || remindId == 5){
            // the drug reminder has its own editor
            if (remindId == 5){
                val intent = Intent(mContext, DrugRemindEditActivity::class.java)
                intent.putExtra("title", getString(R.string.text_take_drug))
                intent.putExtra("remindId", 5)
                startActivity(intent)
                AnalyticsLogger.logEvent(activity,"Page_Reminders_Click_TakePill")
            }
            return@OnClickListener
        }

        val intent = Intent(mContext, RemindEditActivity::class.java)
        intent.putExtra("title", getString(titleRes))
        intent.putExtra("id", remindId)
        startActivity(intent)
    }


    // Passes only when today's period data has a non-null periodStart. Each passing check also
    // writes the has-record flag to Prefs.
    private fun checkPeriodRecorded() : Boolean{
        val todayPeriodData = UserDataManager.todayPeriodData
        if (todayPeriodData?.periodStart == null){
            showNoRecordDialog()
            return false
        }

        Prefs.setHasRecordData(true)
        return true
    }

    // The positive button casts the host to MainActivity to switch to the calendar tab, so it
    // needs that activity as host.
    private fun showNoRecordDialog(){
        if (noRecordDialog == null){
            noRecordDialog = AlertDialog.Builder(activity!!)
                .setMessage(R.string.text_remind_no_record_tip)
                .setNegativeButton(getString(R.string.text_dialog_cancel), DismissClickListener)
                .setPositiveButton(getString(R.string.text_goto_record), object : DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface?, i: Int) {
                        (activity as MainActivity).selectCalendarTab()
                    }
                }).create()
        }

        // Repeated taps while the dialog is up do not call show again.
        if (!noRecordDialog!!.isShowing){
            noRecordDialog!!.show()
        }


    }

    // Shared cancel handler that just closes the dialog it was clicked on.
    private object DismissClickListener : DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    // Shown only when the system reports notifications disabled for the app and no prompt is
    // already up. Showing it tracks event 231.
    private fun showNotificationPermissionDialog(){
        if (!NotificationManagerCompat.from(context!!).areNotificationsEnabled() && notificationDialog == null){
            notificationDialog =  MaterialDialog
                .Builder(context!!)
                .title(R.string.request_notification_permission)
                .content(R.string.remind_need_notification)
                .positiveColor(ContextCompat.getColor(mContext, R.color.textColorHighlight))
                .negativeColor(ContextCompat.getColor(mContext, R.color.textColorHighlight))
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .dismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        notificationDialog = null
                    }
                })
                .onPositive(object : MaterialDialog.SingleButtonCallback{
                    override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                        try {
                            val intent = Intent()
                            // Targets one settings screen by explicit class name and passes the
                            // package and uid as extras. If no such activity exists, the exception
                            // is caught and printed, and nothing else happens.
                            intent.setClassName("com.android.settings", "com.android.settings.Settings\$AppNotificationSettingsActivity")
                            intent.putExtra("app_package", context!!.packageName)
                            intent.putExtra("app_uid", context!!.applicationInfo.uid)
                            startActivity(intent)
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }

                }).build()
            notificationDialog!!.show()
            AppInitializer.trackEvent(231)
        }
    }

    // Only the base class runs here. The cached dialogs and refreshOnResume live on the fragment
    // instance, so they keep their values when the view is recreated.
    override fun onDestroyView() {
        super.onDestroyView()

    }


}
