/*
 * A guide page that lets the user pick a whole number of days from 15 to 100 on the shared
 * NumberPickerView. The parent PeriodPickerFragment drives it: initViews hands it the views,
 * configurePicker sets up the picker, and applyDefaultValue receives the chosen value. That value
 * is clamped into the stored profile's loc field and saved on the IO scheduler through
 * CycleLengthSaveConsumer. View lookups go through a per-fragment id cache, which is cleared when
 * the view is destroyed. Mode changes, the forget checkbox and the help button each send analytics
 * events.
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

class CycleLengthGuidePage : PeriodPickerFragment() {

  // caches view lookups by id until the view is destroyed
  private var viewCache: HashMap<Int, View?>? = null
  /**
   * One label for each value from minValue to maxValue (100 − 15 + 1 = 86), so it must change
   * together with that range.
   */
  private val pickerCount = 86

  override fun getLayoutId(): Int {
    return getLayoutRes()
  }

  override fun initViews() {
    // Matches the value that configurePicker preselects on the picker.
    defaultValue = 28

    // findViewCached returns null until the fragment's view exists, so these assignments only work
    // once the view has been created.
    nextButton = findViewCached(R.id.tvNextBtn) as TextView?
    helpButton = findViewCached(R.id.ibtHelp) as ImageButton?
    checkBox = findViewCached(R.id.cbForget) as CheckBox?
    iconView = findViewCached(R.id.ivDemo) as ImageView?
    pickerView = findViewCached(R.id.npvPicker) as NumberPickerView?
    summaryView = findViewCached(R.id.tvGuideText) as AutofitTextView?
    hintView = findViewCached(R.id.tvPickerViewTitle) as AutofitTextView?
  }

  override fun getHelpContent(): Pair<String, Int> {
    return Pair(getString(R.string.explain_cycle_length), 6)
  }

  override fun getHintSummary(): String {
    return getString(R.string.set_cycle_length_default_28_days)
  }

  override fun getPickerSummary(): String {
    return ""
  }

  override fun configurePicker(pickerView: NumberPickerView) {
    (findViewCached(R.id.tvGuideText) as AutofitTextView).visibility = View.INVISIBLE
    val strings = arrayOfNulls<String>(pickerCount)
    for (i in strings.indices) {
      // Index 0 becomes "15" and index 85 becomes "100", so each label equals its picker value.
      strings[i] = (i + 15).toString()
    }

    pickerView.setDisplayedValues(strings, false)
    pickerView.minValue = 15
    pickerView.maxValue = 100
    pickerView.value = 28
  }

  override fun applyDefaultValue(days: Int) {
    // A null profile means nothing is stored yet, so a fresh one is built and later inserted
    // instead of updated.
    var isNew = false
    var profile = ProfileRepository.get()
    if (profile == null) {
      isNew = true
      profile = UserProfile()
    }
    // keep the cycle length within 15..100 days
    profile.loc = min(max(15, days), 100)
    // The logged value is the clamped one: days 120 logs "100", days 10 logs "15".
    AnalyticsLogger.logEventWithParam(activity, "Page_Q2_Click_Next", "SelectedType", profile.loc.toString())
    // The consumer's insert or update runs on the IO scheduler, keeping the database write off the
    // calling thread.
    io.reactivex.Observable.just(profile)
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(CycleLengthSaveConsumer(isNew))
  }

  override fun onModeChanged(mode: Int) {
    // Mode 2 maps to one event id and every other mode to a second one; the general event after it
    // is sent in both cases.
    val eventId = when(mode){
      2 -> 1371
      else -> 1372
    }
    AppInitializer.trackEvent(eventId)
    AppInitializer.trackEvent(137)
  }

  override fun showIconMode() {
    super.showIconMode()
    summaryView?.visibility = View.VISIBLE
  }

  override fun onForgetChecked() {
    // A "Forgot" answer is logged under the same event name as a picked number, differing only in
    // the SelectedType value.
    AnalyticsLogger.logEventWithParam(activity, "Page_Q2_Click_Next", "SelectedType", "Forgot")
    AppInitializer.trackEvent(136)
  }

  override fun onHelpClicked() {
    AppInitializer.trackEvent(138)
    AnalyticsLogger.logEvent(activity, "Page_Q2_Click_Help")
  }

  /**
   * The map is created lazily. A missing or null entry counts as a miss and queries the root view
   * again, so views not found are retried on the next call. Returns null while the fragment has no
   * view.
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
    // Dropping the entries keeps views from a destroyed hierarchy from being returned after the
    // view is recreated.
    viewCache?.clear()
  }

  fun getLayoutRes(): Int {
    return R.layout.guide_page2_layout
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }
}
