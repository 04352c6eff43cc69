/*
 * Decides where the app goes at launch and can show a native splash ad first. onCreate exits early
 * when the main screen is already open or GDPR consent is still needed; otherwise it counts the
 * launch and routes to the start-choice screen, the database recovery screen or the ad. The ad
 * path reaches startMainActivity from several sources (countdown end, load failure, no ad
 * registration, a 3-second timeout, or gotoMain), and hasOpenedMain lets only the first of them
 * open the main screen.
 */
package co.melrenex.pinkbird.activity

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import co.melrenex.pinkbird.BuildConfig
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.ui.openEuropeanGdprAuth
import co.melrenex.pinkbird.ui.openMainActivity
import co.melrenex.pinkbird.ui.openStartChoose
import co.melrenex.pinkbird.ui.startRecovery
import co.melrenex.pinkbird.util.AdManager as AdHelper
import co.melrenex.pinkbird.util.AppUtils
import co.melrenex.pinkbird.util.BackupManager
import co.melrenex.pinkbird.util.GdprUtils
import co.melrenex.pinkbird.util.Prefs
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.zalsabex.android.ad.AdManager
import com.zalsabex.android.ad.NativeAdContainer
import com.zalsabex.android.ad.countdown.CountDownViewModel

class SplashActivity : BaseActivity() {
  private var hasOpenedMain = false
  var isAdLoaded = false

  override fun getLayoutId(): Int {
    return R.layout.activity_splash
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With the main screen open, the splash closes without counting the launch or logging.
    if (App.mainScreenOpen) {
      finish()
      return
    } else if (GdprUtils.isGdprRegion() && !Prefs.getBoolean("key_has_grant_european_gdpr_auth")) {
      openEuropeanGdprAuth()
      finish()
      return
    }

    // Counted only on launches that pass both early exits.
    Prefs.setOpenCount(Prefs.getOpenCount() + 1)
    setupToolbar()
    if (shouldChooseStart()) {
      openStartChoose()
    } else {
      // Posted so the snapshot check runs after onCreate returns.
      Handler().post { checkRecordsIfNeeded() }

      if (needUpgradeDatabase()) {
        startRecovery("upgrade_database")
        // Set right after routing, so the upgrade recovery screen is offered only once.
        Prefs.setBoolean("key_has_show_database_upgrade", true)
      } else {
        loadSplashAd()
      }
    }
    AnalyticsLogger.logEvent(this, "LaunchPinkBird")
  }

  private fun setupToolbar() {
    toolbar.visibility = View.GONE
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
  }

  private fun loadSplashAd() {
    if (!AppUtils.isSplashAdEnabled()) {
      startMainActivity()
      return
    }
    val vm = CountDownViewModel()
    val tv = findViewById<TextView>(R.id.tv_count_down)
    val nativeAdContainer = findViewById<NativeAdContainer>(R.id.native_ad_container)

    // Null values are ignored; values above zero show the skip label, and the first value at or
    // below zero stops observing and opens the main screen.
    vm.getCountDown().observe(this, Observer { time ->
      if (time != null && time > 0) {
        tv.visibility = View.VISIBLE
        tv.text = getString(R.string.skip_splash, time)
      } else if (time != null) {
        isAdLoaded = false
        AdManager.log("SplashAdActivity countdown finish")
        vm.getCountDown().removeObservers(this@SplashActivity)
        startMainActivity()
      }
    })

    val adObserver = Observer<Any> {
      if (it is UnifiedNativeAd) {
        isAdLoaded = true
        nativeAdContainer.visibility = View.VISIBLE
        nativeAdContainer.setAd(it)
        // The countdown starts only after an ad is shown, and its end is what closes the splash in
        // that case.
        vm.startCountDown(5)

        val logParams = hashMapOf<String, Any>()
        logParams["palacement_id"] = BuildConfig.SPLASH_AD_ID
        logParams["unitname"] = AdHelper.getUnitName(BuildConfig.SPLASH_AD_ID)
        AnalyticsLogger.logEventWithParams(App.context, "ad_show", logParams)
      }
    }

    val adFailedObserver = Observer<Boolean> {
      // Only an explicit false counts as failure; true or null leave the timeout to decide.
      if (it != null && !it) {
        // 没有广告则立即关闭
        startMainActivity()
      }
    }

    if (!AdManager.getInstance().observeAdWithCallback(
            this, adObserver, adFailedObserver, BuildConfig.SPLASH_AD_ID
        )
    ) {
      startMainActivity()
    } else {
        // Fallback: if no ad has arrived within 3000 ms the main screen opens without waiting
        // further.
        Handler().postDelayed({
            if (!isAdLoaded) {
                startMainActivity()
            }
        }, 3000)
    }
  }

  private fun isFirstLaunch(): Boolean {
    // Only a launch with no stored launch time counts; storing the time here makes every later
    // call return false.
    val firstLaunch = Prefs.getAppLaunchTime() <= 0
    if (firstLaunch) {
      App.isFirstLaunch = true
      Prefs.markNewUserVersion()
      Prefs.setAppLaunchTime(System.currentTimeMillis())

      AppInitializer.trackEvent(111)
    }

    return firstLaunch
  }

  private fun needUpgradeDatabase(): Boolean {
    return App.oldDatabaseFound && !Prefs.getBoolean("key_has_show_database_upgrade")
  }

  private fun shouldChooseStart(): Boolean {
    // isFirstLaunch runs first, so its first-launch bookkeeping happens whenever this is called;
    // the choice screen can appear only on that first launch.
    return isFirstLaunch() && !Prefs.getBoolean("key_has_show_choose_start")
  }

  // Restores the backup snapshot when there are no reminders and no records
  private fun checkRecordsIfNeeded() {
    // All three must hold: a snapshot exists, AppLiveData reports no period records and the
    // records table is empty.
    if (BackupManager.hasSnapshot() && !AppLiveData.hasPeriodRecords() && RecordsRepository.getRecordsCount() == 0) {
      BackupManager.restoreSnapshot()
      AppInitializer.trackEvent(511)
    }
  }


  fun gotoMain(view: View) {
    startMainActivity()
  }


  private fun startMainActivity() {
    // Opens the main screen at most once per activity, and not at all once finishing has begun.
    if (!hasOpenedMain && !isFinishing) {
      hasOpenedMain = true
      openMainActivity()
    }
  }
}
