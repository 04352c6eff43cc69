/*
 * Application class that runs an ordered list of startup steps in onCreate and then reacts to
 * whole-app foreground and background transitions reported by ForegroundTracker. Startup stores
 * the app in the companion's context and instance. It then opens the database, fetches remote
 * config, and wires networking, LiveData, alarms, the record cache and the calendar range. Going
 * to background writes a backup snapshot, starts sync and stamps lastActiveTime. Coming back
 * refreshes the calendar range, may show PatternLockActivity, settles a pending rating prompt and
 * cleans notes. The companion fields hold static state that the rest of the app reads and writes.
 */
package co.melrenex.pinkbird.application

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.support.multidex.MultiDexApplication
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.PatternLockActivity
import co.melrenex.pinkbird.activity.TipsActivity
import co.melrenex.pinkbird.alarm.AlarmScheduler
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.calendar.RecordCache
import co.melrenex.pinkbird.net.ApiClient
import co.melrenex.pinkbird.room.AppDatabase
import co.melrenex.pinkbird.sync.SyncHelper
import co.melrenex.pinkbird.util.ActivityTracker
import co.melrenex.pinkbird.util.AdManager
import co.melrenex.pinkbird.util.AppUtils
import co.melrenex.pinkbird.util.BackupManager
import co.melrenex.pinkbird.util.GdprUtils
import co.melrenex.pinkbird.util.NoteCache
import co.melrenex.pinkbird.util.Prefs
import co.melrenex.pinkbird.util.log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.prolificinteractive.materialcalendarview.CalendarDay
import okhttp3.Interceptor
import java.util.Calendar

class App : MultiDexApplication(), Application.ActivityLifecycleCallbacks, ForegroundTracker.Listener {

    /**
     * Steps run in list order, and the first must stay first: later steps such as
     * AdManager.init(instance) read the companion's lateinit fields, which throw if read before
     * being set.
     */
    private val initializers: ArrayList<(App) -> Unit> = arrayListOf(
            { app ->
                context = app
                instance = app
                Unit
            },
            { app -> app.configureStrictMode() },
            { app -> app.applyLocale() },
            { app -> AppInitializer.init(app) },
            { app -> openDatabase(app) },
            { app -> app.fetchRemoteConfig() },
            { app -> app.initNetworkClient() },
            { app -> app.loadLiveData() },
            { app -> app.startAlarms() },
            { app -> ForegroundTracker.register(app, app) },
            { app -> app.startRecordCache() },
            { app -> app.updateCalendarRange() },
            { app -> AdManager.init(instance) })

    /**
     * Runs before onCreate, so context is already set this early; the first initializer later
     * replaces it with the App itself. The locale from GdprUtils is applied to the base before it
     * is handed to the framework.
     */
    override fun attachBaseContext(base: Context) {
        context = base
        super.attachBaseContext(GdprUtils.applyLocale(base))
    }

    override fun onCreate() {
        super.onCreate()
        runInitializers(initializers)
        // Lifecycle callbacks are registered only after every initializer has run, so an
        // initializer that throws stops both the remaining steps and this registration.
        registerActivityLifecycleCallbacks(this)
    }

    private fun runInitializers(initializers: List<(App) -> Unit>) {
        for (init in initializers) {
            init(this)
        }
    }

    private fun cleanUpNotes() {
        NoteCache.cleanUpNotes()
    }

    override fun onAppForeground() {
        // Any exception aborts the remaining steps and is only printed, so a failing calendar or
        // lock step also skips the rating check and note cleanup.
        try {
            updateCalendarRange()
            showPatternLockIfNeeded()
            // A ratingPromptTime above 0 marks a pending rating prompt. With the prompt at t and a
            // return at t+15000, the user counts as having rated; at t+4000 nothing is stored.
            // Either way it resets to -1, so the check runs once per prompt.
            if (ratingPromptTime > 0) {
                if (System.currentTimeMillis() - ratingPromptTime > 10000) {
                    Prefs.setBoolean("rated", true)
                    AppLiveData.firstLaunchFlag.postValue(false)
                }
                ratingPromptTime = -1
            }
            cleanUpNotes()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showPatternLockIfNeeded() {
        // lastActiveTime is stamped in onAppBackground, and the lock opens when the app was away
        // for more than 6000 ms. While lastActiveTime is still 0, the gap always exceeds that.
        if (AppUtils.isPrivacyAccepted() && Math.abs(System.currentTimeMillis() - lastActiveTime) > 6000) {
            val intent = Intent(context, PatternLockActivity::class.java)
            intent.putExtra("action_mode", 536870913)
            // NEW_TASK is needed because this starts an activity from the application rather than
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }


    private fun updateCalendarRange() {
        today = CalendarDay.today()
        // The year is added to a clone, so maxDate is the same calendar day one year after today.
        val day = today.getCalendar().clone() as Calendar
        day.add(Calendar.YEAR, 1)
        maxDate = CalendarDay.from(day)
    }

    override fun onAppBackground() {
        createBackupSnapshot()
        startSync()
        // showPatternLockIfNeeded later compares the clock against this lastActiveTime stamp.
        inBackground = true
        lastActiveTime = System.currentTimeMillis()
        wasBackgrounded = true
        TipsActivity.incrementSessionCount()
        log(this, "goto background")
    }

    private fun startSync() {
        SyncHelper.startSync(context.applicationContext)
    }

    private fun createBackupSnapshot() {
        BackupManager.createSnapshotIfChanged()
    }

    private fun configureStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The policy is installed before detection is added, so an empty VM policy is in effect
            val policyBuilder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(policyBuilder.build())
            policyBuilder.detectFileUriExposure()
        }
    }

    fun applyLocale() {
        GdprUtils.applyLocale(this)
    }

    override fun onActivityResumed(activity: Activity) {
        ActivityTracker.getInstance().setCurrentActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    private fun openDatabase(app: App) {
        AppDatabase.getInstance(app)
    }

    private fun initNetworkClient() {
        ApiClient.getInstance().init()
    }

    private fun fetchRemoteConfig() {
        try {
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build()
            mFirebaseRemoteConfig.setConfigSettings(configSettings)
            mFirebaseRemoteConfig.setDefaults(R.xml.firebase_remote_config_defaults)
            val remoteSettings = mFirebaseRemoteConfig.info
            // Developer mode is set to false just above, so cacheExpiration resolves to 3600
            // seconds and fetches within that window can be served from the cache.
            val cacheExpiration = if (remoteSettings.configSettings.isDeveloperModeEnabled) 0L else {
                3600L
            }
            mFirebaseRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(object : OnCompleteListener<Void> {
                        override fun onComplete(task: Task<Void>) {
                            // Fetched values take effect only after activateFetched. On failure,
                            // the XML defaults or earlier activated values stay in use.
                            if (task.isSuccessful) {
                                mFirebaseRemoteConfig.activateFetched()
                            }
                        }
                    })
        } catch (error: Throwable) {
            error.printStackTrace()
        }
    }

    private fun loadLiveData() {
        // Reading the property forces the AppLiveData object to initialize and create its
        // repository-backed LiveData; in the initializer order this comes after openDatabase.
        AppLiveData.profileData
    }

    private fun startAlarms() {
        AlarmScheduler.observeAlarmSources()
    }

    private fun startRecordCache() {
        RecordCache.startObserving()
    }

    /**
     * The getter returns null on every call.
     */
    val interceptors: List<Interceptor>?
        get() = null

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: App
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        var lastActiveTime: Long = 0
        @JvmField var inBackground = true
        var mainScreenOpen = false
        var upgradeFailed = false

        @JvmField var isFirstLaunch = false
        var oldDatabaseFound = false
        var rateDialogCalls: Int = 0

        /**
         * -1 means no rating prompt is pending; onAppForeground only acts on values above 0.
         */
        @JvmField var ratingPromptTime: Long = -1
        var wasBackgrounded = false
        @JvmField var historicalMergePending = false

        /**
         * Set by updateCalendarRange during startup and again on each return to the foreground.
         */
        lateinit var today: CalendarDay
        lateinit var maxDate: CalendarDay
    }
}
