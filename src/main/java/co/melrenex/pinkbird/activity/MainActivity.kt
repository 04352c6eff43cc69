/*
 * Hosts the app's four-tab main screen and coordinates the one-off dialogs and prompts shown over
 * it. onCreate builds the tabs, subscribes to AppLiveData signals and checks launch conditions
 * such as notification extras and upgrade or migration state. onResume handles return from
 * background, the rate prompt, the historical-data merge offer and relogin or note-entry routing.
 * Every tab change goes through switchTab, which keeps the tab host, icon styling and screen
 * tracking in step. Both dialog fields are cleared by their dismiss listeners, so isDialogShowing
 * and onDestroy only ever see dialogs that are still live.
 */
package co.melrenex.pinkbird.activity

import android.animation.AnimatorSet
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.app.SafeFragmentTabHost
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.base.billing.BillingManager
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.application.PullDataHolder
import co.melrenex.pinkbird.fragment.CalendarFragment
import co.melrenex.pinkbird.fragment.HomeFragment
import co.melrenex.pinkbird.fragment.MeFragment
import co.melrenex.pinkbird.fragment.RateDialog
import co.melrenex.pinkbird.fragment.ReminderFragment
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.analytics.RecordsTracker
import co.melrenex.pinkbird.util.AdManager
import co.melrenex.pinkbird.util.AppUtils
import co.melrenex.pinkbird.util.DateFormatter
import co.melrenex.pinkbird.util.FeedbackHelper
import co.melrenex.pinkbird.util.GdprUtils
import co.melrenex.pinkbird.util.Prefs
import co.melrenex.pinkbird.util.UiUtils
import co.melrenex.pinkbird.calendar.RecordCache
import co.melrenex.pinkbird.viewmodel.PeriodStore
import co.melrenex.pinkbird.ui.openReLogin
import co.melrenex.pinkbird.ui.startRecovery
import co.melrenex.pinkbird.net.ApiClient
import co.melrenex.pinkbird.net.response.ActivateResponse
import co.melrenex.pinkbird.net.response.ApiCallback
import co.melrenex.pinkbird.room.DBMigrateHelper
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics

class MainActivity : AppCompatActivity() {
    var needsRefresh: Boolean = false
    private var clickDotAnimator: AnimatorSet? = null

    /**
     * Shared by the upgrade-failed and notification dialogs; each builder dismisses whatever is
     * here before replacing it, so only one of them is kept at a time.
     */
    var alertDialog: MaterialDialog? = null
    var mergeDialog: MaterialDialog? = null

    private var bannerHelper: BillingManager? = null
    /**
     * Set false when the Me tab is opened and its red dot hidden, then reset to true on every
     * onPause.
     */
    var redDotShown = true

    private val libraryInstance = com.a.a.delayed.DelayedRunner()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content view is set, so this runs ahead of
        // super.onCreate and setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        if (intent.hasExtra("enter_from_notification")) {
            AppInitializer.trackEvent(233)
            val title = intent.getStringExtra("enter_from_notification_title")
            val message = intent.getStringExtra("enter_from_notification_body")
            // The notification dialog needs both a title and a body; a null or empty value for
            // either skips it.
            if (title != null && title.isNotEmpty() && message != null && message.isNotEmpty()) {
                showNotificationDialog(title, message)
            }
        }

        AppInitializer.logDefaultEvents()

        if (AppUtils.isLoginTypeSet()) {
            AppInitializer.trackEvent(241)
        }

        App.mainScreenOpen = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 文字颜色
            val decorView = window.decorView
            // Light-status-bar mode, which draws dark status bar icons, exists only from API 23,
            // hence the version check.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setupTabs()

        // Only a true value acts; posting false afterwards resets the signal, so the home card
        // change and the switch to the home tab happen once and are not repeated when the value is
        // redelivered.
        AppLiveData.cycleGuideDone.observe(this, Observer { showOldData ->
            if (showOldData == true) {
                AppLiveData.homeCardState.value = 5
                switchTab(0)
                AppLiveData.cycleGuideDone.postValue(false)
            }
        })

        // Any emitted value, true or false, switches to the calendar tab.
        AppLiveData.calendarTabRequested.observe(this, Observer<Boolean> { selectCalendarTab() })

        // Upgrade and migration checks only run when the record cache is empty.
        if (!RecordCache.instance.hasRecords()) {
            if (App.upgradeFailed) {
                runOnUiThread { showUpgradeFailedDialog() }
            }
            if (App.oldDatabaseFound) {
                if (DBMigrateHelper.hasMigrateSuccess(DBMigrateHelper.MIGRATE_MASTER_DB_BIT2)) {
                    runOnUiThread(ReportRunnable)
                }
            }
        }

        AppLiveData.mainScreenShown.postValue(true)

        AdManager.preloadAds()

        intent?.let {
            if (TextUtils.equals(it.getStringExtra("FromPage"), "Reminders_Send_Succ")) {
                AnalyticsLogger.logEvent(this, "Reminders_Open")
            }
        }

    }

    override fun onResume() {
        super.onResume()

        // Activation is checked only on the first resume after the app was backgrounded, and the
        // flag is cleared so later resumes skip it.
        if (App.wasBackgrounded) {
            activateIfNeeded()
            App.wasBackgrounded = false
        }

        // Registered on each resume and removed in onPause, so at most one observer exists while
        // resumed. LiveData hands a new observer its current value, so a stored true calls
        // maybeShowRateDialog again on each resume.
        AppLiveData.rateDialogRequested.observe(this, Observer { shouldShowRateDialog ->
            if (shouldShowRateDialog == true) {
                runOnUiThread { maybeShowRateDialog() }
            }
        })

        // The merge offer is attempted here, then the home guide signal is posted false; the
        // dialog's cancel button later posts it true.
        if (App.historicalMergePending) {
            showHistoricalMergeDialog()
            AppLiveData.homeGuideShown.postValue(false)
        }

        // activateIfNeeded above can set this flag, so a missing session found on the same resume
        // leads straight to the relogin toast.
        if (Prefs.isNeedRelogin()) {
            UiUtils.showPlainToast(getString(R.string.session_invalid_pls_relogin))
            openReLogin()
        } else if (!PeriodStore.isShowing && !App.isFirstLaunch) {
            // The flag is set before posting so a resume that occurs before the editor opens does
            // not launch it a second time; posting defers startActivity until after onResume
            // returns.
            PeriodStore.isShowing = true
            Handler().post {
                startActivity(Intent(this@MainActivity, PeriodNoteEditActivity::class.java))
                this@MainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

            }
        }

    }


    override fun attachBaseContext(base: Context) {
        // Wrapping the base context before super makes the wrapped context the one the activity
        // uses for resources from the start.
        super.attachBaseContext(GdprUtils.wrapContext(base))
    }

    override fun onPause() {
        super.onPause()
        redDotShown = true
        AppLiveData.rateDialogRequested.removeObservers(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        App.isFirstLaunch = false
        App.mainScreenOpen = false
        // Visible dialogs are dismissed here so no dialog window outlives the activity.
        if (mergeDialog?.isShowing == true) {
            mergeDialog?.dismiss()
        }
        if (alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
        }
        bannerHelper?.disconnect()
    }

    /**
     * True while either the merge dialog or the shared alert dialog is on screen.
     */
    fun isDialogShowing(): Boolean {
        return mergeDialog?.isShowing == true || alertDialog?.isShowing == true
    }

    private fun setupTabs() {
        val tabHost = findViewById<SafeFragmentTabHost>(R.id.tabHost)

        tabHost.setup(this, supportFragmentManager, android.R.id.tabcontent)

        // Tabs are added in a fixed order, and that order defines the indices used throughout: 0
        // home, 1 records/calendar, 2 reminder, 3 me.
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tab_text_home_page)).setIndicator(this.getString(R.string.tab_text_home_page))
                , HomeFragment::class.java, null)
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tab_text_records)).setIndicator(this.getString(R.string.tab_text_records))
                , CalendarFragment::class.java, null)
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tab_text_reminder)).setIndicator(this.getString(R.string.tab_text_reminder))
                , ReminderFragment::class.java, null)
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tab_text_me)).setIndicator(this.getString(R.string.tab_text_me))
                , MeFragment::class.java, null)

        // The starting tab comes from the launching intent's "tab" extra, defaulting to 0 (home).
        val initialTab = getRequestedTab()
        switchTab(initialTab)

        setupTabClicks()
        // The billing connection opened here is closed in onDestroy.
        bannerHelper = BillingManager(this, "")
        bannerHelper?.connect()

    }

    private fun getRequestedTab(): Int {
        return intent.getIntExtra("tab", 0)
    }

    /**
     * Clicks on the custom tab views all go through switchTab so icon styling and tracking stay in
     * sync with the tab host.
     */
    private fun setupTabClicks() {
        findViewById<TextView>(R.id.tabHome)?.setOnClickListener { switchTab(0) }
        findViewById<TextView>(R.id.tabReminder).setOnClickListener { switchTab(2) }
        findViewById<TextView>(R.id.tabCalendar)?.setOnClickListener {
            switchTab(1)
            AppInitializer.trackEvent(614)
        }
        findViewById<RelativeLayout>(R.id.tabMeFrame)?.setOnClickListener {
            val redDot = findViewById<ImageView>(R.id.tabMeRedDot)
            redDot.visibility = View.INVISIBLE
            redDotShown = false

            switchTab(3)
        }
    }

    private fun switchTab(index: Int) {
        val tabHost = findViewById<SafeFragmentTabHost>(R.id.tabHost)

        // currentTab still holds the old tab at this point, so leaving the reminder tab for any
        // other tab records reminder states before the switch.
        if (tabHost.currentTab == 2 && index != 2) {
            RecordsTracker.trackReminderStates()
        }

        // Opening the calendar tab hides and stops the click-dot hint.
        if (index == 1) {
            hideClickDot()
        }

        tabHost.currentTab = index
        updateTabIcons(index)

        when (index) {
            0 -> trackScreen("home")
            1 -> trackScreen("calender")
            2 -> trackScreen("reminder")
            3 -> trackScreen("")
        }
    }

    fun selectCalendarTab() {
        switchTab(1)
    }

    /**
     * Each array lists the selected drawable first and the unselected one second, matching
     * styleTab's indexing.
     */
    private fun updateTabIcons(selected: Int) {
        styleTab(findViewById(R.id.tabHome), selected == 0,
                intArrayOf(R.drawable.ic_home_c, R.drawable.ic_home))
        styleTab(findViewById(R.id.tabCalendar), selected == 1,
                intArrayOf(R.drawable.ic_notes_c, R.drawable.ic_notes_n))
        styleTab(findViewById(R.id.tabReminder), selected == 2,
                intArrayOf(R.drawable.ic_reminder_c, R.drawable.ic_reminder))
        styleTab(findViewById(R.id.tabMe), selected == 3,
                intArrayOf(R.drawable.ic_me_c, R.drawable.ic_me))
    }

    /**
     * Index 0 of each array is used when selected and index 1 otherwise; the default colours use
     * the base colour for selected and dark grey for unselected.
     */
    private fun styleTab(tabView: TextView?, isSelected: Boolean, @DrawableRes drawableIds: IntArray, @ColorRes colorIds: IntArray = intArrayOf(R.color.circle_base_color, android.R.color.darker_gray)) {
        tabView?.setTextColor(ContextCompat.getColor(this.applicationContext, if (isSelected) colorIds[0] else colorIds[1]))
        val drawable = ContextCompat.getDrawable(this.applicationContext, if (isSelected) drawableIds[0] else drawableIds[1])
        // setCompoundDrawables uses the drawable's bounds as they are, so without setting them to
        // the intrinsic size the icon would be drawn with no size.
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        tabView?.setCompoundDrawables(null, drawable, null, null)
    }

    override fun onStop() {
        super.onStop()
        AppLiveData.mainScreenShown.postValue(false)
    }

    /**
     * The call counter is increased before any check, so calls that return early still count
     * toward the spacing below.
     */
    fun maybeShowRateDialog() {
        App.rateDialogCalls++
        if (Prefs.getBoolean("rated")) {
            return
        } else if (wasRateDialogShownToday()) {
            return
        }

        val ratedStars = Prefs.getInt("num_rate_star")
        // Users who gave 1 to 3 stars are prompted only on every fifth call, others on every
        // second call. For example, on the 4th call a 2-star user is skipped (4 % 5 = 1) while an
        // unrated user is prompted (4 % 2 = 0).
        if (1 <= ratedStars && 3 >= ratedStars) {
            if (App.rateDialogCalls % 5 == 0)
                showRateDialog()
        } else if (App.rateDialogCalls % 2 == 0) {
            showRateDialog()
        }
    }

    /**
     * Compares the stored last-shown time with now, so after showRateDialog records a time,
     * automatic prompts stop for the rest of that day.
     */
    private fun wasRateDialogShownToday(): Boolean {
        val lastShownTime = Prefs.getLong("last_show_rate_dialog_time")
        return DateFormatter.isSameDay(lastShownTime, System.currentTimeMillis())
    }

    private fun showRateDialog() {
        UiUtils.cancelToasts()
        Prefs.setLong("last_show_rate_dialog_time", System.currentTimeMillis())
        val dialog = RateDialog()
        dialog.setContext(this)
        dialog.show(supportFragmentManager, "rate")
    }

    /**
     * Opens the rate dialog with 3 preselected, bypassing the rated and shown-today checks and
     * without recording a show time.
     */
    fun showRateDialogDirect() {
        UiUtils.cancelToasts()
        val dialog = RateDialog().setDefaultSelect(3)
        dialog.setContext(this)
        dialog.show(supportFragmentManager, "")
    }

    fun startClickDotAnimation() {
        val clickDot = findViewById<ImageView>(R.id.ivClickDot)
        clickDot.visibility = View.VISIBLE

        // Any running pulse is cancelled before a new one is created, so only one animator drives
        // the dot.
        clickDotAnimator?.cancel()
        clickDotAnimator = UiUtils.createPulseAnimator(findViewById(R.id.ivClickDot))
        clickDotAnimator?.start()
    }

    private fun hideClickDot() {
        AppInitializer.trackEvent(151)
        val clickDot = findViewById<ImageView>(R.id.ivClickDot)
        clickDot.visibility = View.GONE
        clickDotAnimator?.cancel()
        AppLiveData.homeGuideShown.postValue(false)
    }

    private fun computeTabState(): Int {
        return when (AppInitializer.getCycleStatus()) {
            1 -> 2
            3 -> 1
            else -> 3
        }
    }

    private fun showUpgradeFailedDialog() {
        // The flag is cleared first, so this dialog is shown only once per time the flag is set.
        App.upgradeFailed = false
        val builder = MaterialDialog.Builder(this)
        alertDialog?.dismiss()
        alertDialog = builder.content(R.string.upgrade_failed_please_contact_us)
                .positiveColor(ContextCompat.getColor(App.context, R.color.textColorHighlight))
                .positiveText(android.R.string.ok)
                .dismissListener { alertDialog = null }
                .onPositive(UpgradeDialogListener)
                .build()
        // Touching outside does not close it; it closes only through the OK button, which also
        // opens the feedback email.
        alertDialog?.setCanceledOnTouchOutside(false)
        alertDialog?.show()
    }

    private fun showNotificationDialog(title: String, message: String) {
        val builder = MaterialDialog.Builder(this)
        alertDialog?.dismiss()
        alertDialog = builder.title(title)
                .content(message)
                .positiveColor(ContextCompat.getColor(App.context, R.color.textColorHighlight))
                .positiveText(android.R.string.ok)
                .dismissListener { alertDialog = null }
                .onPositive(CloseDialogListener)
                .build()
        alertDialog?.setCanceledOnTouchOutside(false)
        alertDialog?.show()
    }

    private fun showHistoricalMergeDialog() {
        val pullData = PullDataHolder.pullData.value
        // With no pull data the pending flag stays set and the offer is retried on the next
        // resume; once data exists the flag is cleared even if there was nothing to merge.
        pullData?.let { pullDataScoop ->
            val records = pullDataScoop.records
            val alerts = pullDataScoop.alerts
            // The dialog is offered only if there is at least one record or one alert to merge.
            if ((records != null && records.isNotEmpty()) || (alerts != null && alerts.isNotEmpty())) {
                val builder = MaterialDialog.Builder(this)
                mergeDialog = builder.content(R.string.ask_for_historical_data_merge)
                        .positiveColor(ContextCompat.getColor(App.context, R.color.textColorHighlight))
                        .negativeColor(ContextCompat.getColor(App.context, R.color.textColorHighlight))
                        .positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .dismissListener { mergeDialog = null }
                        .onNegative(MergeConfirmListener)
                        .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                            dialog.dismiss()
                            this@MainActivity.startRecovery("historical_data_merge")
                            AppInitializer.trackEvent(1151)
                        })
                        .build()

                mergeDialog?.let {
                    it.setCanceledOnTouchOutside(false)
                    it.show()
                }
                AppInitializer.trackEvent(115)
            }
            App.historicalMergePending = false
        }
    }

    private fun trackScreen(name: String) {
        try {
            // Tracking failures are caught and only printed, so a tab switch never fails because
            // of analytics.
            val instance: FirebaseAnalytics? = FirebaseAnalytics.getInstance(this)
            instance?.setCurrentScreen(this, name, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun activateIfNeeded() {
        // Acts only when there is no positive user id or no session. A user with a login type is
        // flagged for relogin; otherwise an activation request is sent.
        if (Prefs.getUserId() <= 0 || TextUtils.isEmpty(Prefs.getPkSession())) {
            if (Prefs.getLoginType() > 0) {
                Prefs.setNeedRelogin(true)
            } else {
                ApiClient.getInstance().activate(false, ActivateCallback())
            }
        }
    }

    /**
     * Stateless singleton callbacks, so they keep no reference to the activity.
     */
    private object ReportRunnable : Runnable {
        override fun run() {
            AppInitializer.trackEvent(7161)
        }
    }

    private object UpgradeDialogListener : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
            FeedbackHelper.sendFeedbackEmail(App.context)
        }

    }

    private object CloseDialogListener : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
        }

    }

    private object MergeConfirmListener : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            dialog.dismiss()
            AppLiveData.homeGuideShown.postValue(true)
            AppInitializer.trackEvent(1152)
        }

    }

    /**
     * A nested class, not inner, so it holds no reference to the activity. Success stores the
     * returned data through ApiClient; errors and failures are ignored, leaving the state
     * unchanged until the next check.
     */
    class ActivateCallback : ApiCallback<ActivateResponse> {
        override fun onSuccess(data: ActivateResponse) {
            handleActivation(data)
        }

        fun handleActivation(data: ActivateResponse) {
            ApiClient.saveActivateData(data.data)
        }

        override fun onError(errorCode: Int, errorMsg: String) {
        }

        override fun onFailure() {
        }
    }

}
