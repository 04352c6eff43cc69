/*
 * A guide page that lets the user pick a whole number of days from 2 to 14 on the shared
 * NumberPickerView supplied by PeriodPickerFragment. The parent calls initViews to bind the views
 * and configurePicker to fill the labels and range. It then passes the selection to
 * applyDefaultValue, which clamps it into the profile's lop field and saves it on the IO scheduler
 * through PeriodLengthSaveConsumer. Views are cached by id until onDestroyView; help, forget and
 * mode changes each send analytics events.
 */
package co.melrenex.pinkbird.fragment

import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.view.NumberPickerView
import me.grantland.widget.AutofitTextView
import kotlin.math.max
import kotlin.math.min

class PeriodLengthGuidePage : PeriodPickerFragment() {
  // caches view lookups by id until the view is destroyed
  private var viewCache: HashMap<Int, View?>? = null
  /**
   * One label for each value from 2 through 14 (14 − 2 + 1 = 13); keep it in step with minValue
   * and maxValue.
   */
  private val pickerCount = 13

  override fun getLayoutId(): Int {
    return getLayoutRes()
  }

  override fun initViews() {
    // Matches the value that configurePicker preselects.
    defaultValue = 5
    // Each lookup returns null until the fragment's view exists, so this has to run after view
    // creation.
    nextButton = findViewCached(R.id.tvNextBtn) as TextView?
    helpButton = findViewCached(R.id.ibtHelp) as ImageButton?
    checkBox = findViewCached(R.id.cbForget) as CheckBox?
    iconView = findViewCached(R.id.ivDemo) as ImageView?
    pickerView = findViewCached(R.id.npvPicker) as NumberPickerView?
    summaryView = findViewCached(R.id.tvGuideText) as AutofitTextView?
    hintView = findViewCached(R.id.tvPickerViewTitle) as AutofitTextView?
  }

  override fun getHelpContent(): Pair<String, Int> {
    return Pair(getString(R.string.explain_period_length), 5)
  }

  override fun getPickerSummary(): String {
    return getString(R.string.answer_3_questions_to_perdict)
  }

  override fun getHintSummary(): String {
    return getString(R.string.set_period_length_default_5_days)
  }

  override fun configurePicker(pickerView: NumberPickerView) {
    val strings = Array(pickerCount,{""} )
    strings.indices
        .forEach { i -> strings[i] = (i + 2).toString() }

    pickerView.setDisplayedValues(strings, false)
    pickerView.minValue = 2
    pickerView.maxValue = 14
    pickerView.value = 5
  }

  override fun applyDefaultValue(days: Int) {
    // With no stored profile, a new one is created and flagged so that the consumer inserts it
    // instead of updating it.
    var isNew = false
    var profile = ProfileRepository.get()
    if (profile == null) {
      isNew = true
      profile = UserProfile()
    }
    // keep the period length within 2..14 days
    profile.lop = min(max(2, days), 14)
    // Logs the clamped value, e.g. days 1 logs "2" and days 20 logs "14".
    AnalyticsLogger.logEventWithParam(activity, "Page_Q1_Click_Next", "SelectedType", profile.lop.toString())
    // Moves the insert or update onto the IO scheduler so the database write does not run on the
    // calling thread.
    io.reactivex.Observable.just(profile)
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(PeriodLengthSaveConsumer(isNew))
  }

  override fun onModeChanged(mode: Int) {
    // Mode 2 sends one event id and any other mode sends another; event 134 follows in every case.
    val eventId = when(mode){
      2 -> 1341
      else -> 1342
    }
    AppInitializer.trackEvent(eventId)
    AppInitializer.trackEvent(134)
  }

  override fun onForgetChecked() {
    // "Forgot" shares the event name used for a chosen number, with only SelectedType differing.
    AnalyticsLogger.logEventWithParam(activity, "Page_Q1_Click_Next", "SelectedType", "Forgot")
    AppInitializer.trackEvent(133)
  }

  override fun onHelpClicked() {
    AnalyticsLogger.logEvent(activity, "Page_Q1_Click_Help")
    AppInitializer.trackEvent(135)
  }

  /**
   * Entries are created lazily. A null entry is treated as a miss and looked up again, and the
   * method returns null when the fragment has no view yet.
   */
  override fun findViewCached(id: Int): View? {
    if (viewCache == null) {
      viewCache = HashMap()
    }
    var cached = viewCache!![id]
    if (cached == null) {
      val root = view ?: return null
      cached = root.findViewById(id)
      viewCache!![id] = cached
    }
    return cached
  }

  override fun clearViewCache() {
    // Clearing the cache after the view is destroyed stops old views from being handed out for the
    // recreated layout.
    viewCache?.clear()
  }

  fun getLayoutRes(): Int {
    return R.layout.guide_page1_layout
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }
}
