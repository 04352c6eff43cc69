/*
 * First-run setup page where the user taps the day their last period started, on three stacked
 * month calendars (current, last and two months ago), or ticks a forget checkbox. selectedDate,
 * selectedDay and selectionMode are shared between the month tap listeners, the checkbox handler
 * and completeSetup, and they start as today and mode 1. The done button calls completeSetup. It
 * records the chosen day only in mode 1, then starts recovery, marks the guide as shown and logs
 * analytics. Every listener is wired by view id in onViewCreated.
 */
package co.melrenex.pinkbird.fragment

import android.arch.lifecycle.MutableLiveData
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.analytics.RecordsTracker.formatDate
import co.melrenex.pinkbird.ui.startRecovery
import co.melrenex.pinkbird.util.PeriodRecordPolicy
import co.melrenex.pinkbird.util.Prefs
import co.melrenex.pinkbird.util.getDimension
import co.melrenex.pinkbird.util.getScreenWidth
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarUtils
import com.prolificinteractive.materialcalendarview.LocaleConfig
import com.prolificinteractive.materialcalendarview.MonthView
import com.prolificinteractive.materialcalendarview.WeekDayViewGroup
import me.grantland.widget.AutofitTextView
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.min

class SetupPeriodStartFragment : BaseFragment() {

    /**
     * Seeded with today in initMonths, so pressing done without tapping a day records today.
     */
    private var selectedDate: MutableLiveData<CalendarDay> = MutableLiveData()
    /**
     * Stays today if nothing is tapped. It is used only as the analytics parameter in
     * completeSetup.
     */
    private var selectedDay: CalendarDay = CalendarDay.today()
    private var horizontalPadding: Int = 0
    // 1 = selected a date, 2 = user marked "I forgot"
    private var selectionMode: Int = 1

    override fun getLayoutId(): Int = getLayoutRes()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Half the spare width beside the month grid. For example, a 1080px screen and a 900px
        // month width give 90px.
        horizontalPadding = (getScreenWidth() -
                getDimension(R.dimen.guide_calendar_month_view_width).toInt()) / 2
        initMonths()

        requireView().findViewById<TextView>(R.id.tvNextBtn)?.
            setOnClickListener { completeSetup() }

        requireView().findViewById<CheckBox>(R.id.cbForget)
            ?.setOnCheckedChangeListener { _, checked -> applyForgetMode(checked) }

        requireView().findViewById<ImageView>(R.id.ibtHelp)?.setOnClickListener {
            AppInitializer.trackEvent(141)
            AnalyticsLogger.logEvent(activity, "Page_Q3_Click_Help")
            showHelpDialog(Pair(getString(R.string.guide_to_log_period_start_first_time), 5))
        }
    }

    private fun initMonths() {
        // The current month is configured first and today is preselected in it.
        val today = CalendarUtils.getInstance()

        // Current month
        val currentMonth = requireView()
            .findViewById<MonthView>(R.id.mvCurrMonth)
        val currentMonthTitle = requireView()
            .findViewById<AutofitTextView>(R.id.tvCurrMonth)
        val currentMonthDivider = requireView()
            .findViewById<View>(R.id.vCurrMonthDivider)
        configureMonth(currentMonth, currentMonthTitle, currentMonthDivider, today, true)
        requireView().findViewById<MonthView>(R.id.mvCurrMonth)
            .setSelectedDates(listOf(CalendarDay.today()))
        selectedDate.value = CalendarDay.today()

        // Last month
        val lastMonth = today.clone() as Calendar
        // Adding to the clone leaves today unchanged. Calendar clamps the day, so 31 March becomes
        // the last day of February.
        lastMonth.add(Calendar.MONTH, -1)
        val lastMonthView = requireView()
            .findViewById<MonthView>(R.id.mvLast1Month)
        configureMonth(lastMonthView,
                       requireView().findViewById<AutofitTextView>(R.id.tvLast1Month),
                       requireView().findViewById<View>(R.id.vLast1MonthDivider),
                       lastMonth, false)

        // Two months ago
        val twoMonthsAgo = today.clone() as Calendar
        twoMonthsAgo.add(Calendar.MONTH, -2)
        val twoMonthsAgoView = requireView()
            .findViewById<MonthView>(R.id.mvLast2Month)
        configureMonth(twoMonthsAgoView,
                       requireView().findViewById<AutofitTextView>(R.id.tvLast2Month),
                       requireView().findViewById<View>(R.id.vLast2MonthDivider),
                       twoMonthsAgo, false)

        // Scroll to the bottom of the month list
        requireView().findViewById<NestedScrollView>(R.id.nsMonthContainer)
            ?.postDelayed({
                // The 200ms delay lets the months lay out before scrolling. view? makes the
                // callback do nothing if the view is gone by then.
                view?.findViewById<NestedScrollView>(R.id.nsMonthContainer)
                    ?.fullScroll(View.FOCUS_DOWN)
            }, 200)
    }

    private fun configureMonth(
        monthView: MonthView,
        title: TextView?,
        divider: View?,
        calendar: Calendar,
        isCurrentMonth: Boolean) {

        monthView.setBackgroundColor(Color.TRANSPARENT)
        monthView.setDayViewBackgroundColor(Color.TRANSPARENT)
        monthView.setTodayDecorated(false)
        monthView.setDayViewTextColorResId(R.color.guide_day_view_text)

        // For the current month the limit is today, pushed one week ahead on days 1 to 6 (the 3rd
        // becomes the 10th). Past months can be selected up to their last day.
        var maxDate = calendar.clone() as Calendar
        if (isCurrentMonth) {
            // Early in the month, extend the maximum date by a week
            if (maxDate.get(Calendar.DAY_OF_MONTH) < 7) {
                maxDate.add(Calendar.DAY_OF_MONTH, 7)
            }
        } else {
            maxDate.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        }

        // First day of the month
        val monthStart = calendar.clone() as Calendar
        monthStart.set(Calendar.DAY_OF_MONTH, 1)

        // The number of day cells from the 1st of the month to Saturday. A 1st on Wednesday (4)
        // gives 3, Sunday gives 6 and Saturday gives 0.
        val firstDayOfWeekOffset = Calendar.SATURDAY - monthStart.get(Calendar.DAY_OF_WEEK)
        val monthName = monthStart.getDisplayName(Calendar.MONTH,
                                                  Calendar.SHORT,
                                                  LocaleConfig.getAppLocale())
        title?.text = monthName
        val dayViewSize = resources.getDimensionPixelSize(R.dimen.guide_calendar_day_view_size)
        // With 100px cells and 90px padding, the Wednesday case gives the title a right padding of
        // 90 + 300 = 390px.
        val leadingOffset = firstDayOfWeekOffset * dayViewSize
        title?.setPadding(0, 0, horizontalPadding + leadingOffset, 0)
        // The divider covers the padding, the offset and one cell, but is never wider than the
        // screen minus both divider margins.
        setViewWidth(divider, min((horizontalPadding + leadingOffset + dayViewSize).toFloat(),
                                  getScreenWidth() -
                                   2 * getDimension(R.dimen.guide_calendar_divider_line_horizontal_margin)).toInt())

        monthView.setFirstViewDay(CalendarDay.from(monthStart))
        monthView.setFirstDayOfWeek(monthStart.firstDayOfWeek)
        monthView.buildMonthView()

        // The month view accepts taps only between the 1st and maxDate.
        monthView.setMinimumDate(CalendarDay.from(monthStart))
        monthView.setMaximumDate(CalendarDay.from(maxDate))

        if (isCurrentMonth) {
            // maxDate stays within the current month, since day 6 + 7 = 13. Its week number is the
            // row count, and the view height is sized to those rows.
            val weekRows = maxDate.get(Calendar.WEEK_OF_MONTH)
            monthView.setWeekRows(weekRows)
            setViewHeight(monthView, weekRows * resources.getDimensionPixelSize(R.dimen.guide_calendar_day_view_height))
        } else {
            // computeWeekRows moves this calendar to its last day. This is harmless here because
            // maxDate and monthStart were cloned earlier.
            monthView.setWeekRows(computeWeekRows(calendar))
        }

        monthView.setFutureDaysColor(ContextCompat.getColor(requireContext(), R.color.gray_text_color))
        monthView.setSelectionColor(ContextCompat.getColor(requireContext(), R.color.pinkBase))
        monthView.setShowOtherDates(4)
        monthView.setSelectionEnabled(true)
        monthView.setOnDateSelectedListener{ date, selected -> run {
            // Taps after today are ignored, and so are deselection events.
            if (selected && !date.isAfter(CalendarDay.today())) {
                // Tapping a day also switches back to date mode, even while the forget checkbox is
                // ticked.
                selectionMode = 1
                val selectedDays = ArrayList<CalendarDay>()
                selectedDays.add(date)
                selectedDate.value = date
                selectedDay = date

                // Clearing all three months keeps only one selected day across the whole list.
                view?.findViewById<MonthView>(R.id.mvCurrMonth)?.setSelectedDates(null)
                view?.findViewById<MonthView>(R.id.mvLast1Month)?.setSelectedDates(null)
                view?.findViewById<MonthView>(R.id.mvLast2Month)?.setSelectedDates(null)
                monthView.setSelectedDates(selectedDays)
            }
        }}
    }

    private fun showHelpDialog(content: Pair<String, Int>) {
        val dialog = PromptDialogFragment()
        dialog.setMessage(content.first).show(fragmentManager, "helpDialog")
    }

    private fun setViewWidth(view: View?, width: Int) {
        // Reassigning layoutParams makes the view apply the new size. A null view or null params
        // is a no-op.
        view?.layoutParams?.apply {
            this.width = width
            view.layoutParams = this
        }
    }

    private fun setViewHeight(view: View?, height: Int) {
        view?.layoutParams?.apply {
            this.height = height
            view.layoutParams = this
        }
    }

    private fun completeSetup() {
        // In mode 2 nothing is recorded. In mode 1, markPeriod gets the tapped day, or today if
        // none was tapped.
        if (selectionMode == 1) {
            // User selected a date
            selectedDate.value?.apply {PeriodRecordPolicy.instance.markPeriod(this)}
        }

        activity?.let { it.startRecovery("first_activate_user") }

        // Marks the setup guide as shown.
        Prefs.setBoolean("key_has_show_guide", true)
        AppInitializer.trackEvent(1112)
        trackSelectionMode(selectionMode)
        // Logs selectedDay even in forget mode, where it holds the last tapped day or today.
        AnalyticsLogger.logEventWithParam(activity,
                                          "Page_Q3_Click_Done",
                                          "SelectedType",
                                          formatDate(selectedDay))
    }

    // Forgot checkbox toggle
    private fun applyForgetMode(isForget: Boolean) {
        // Unticking sets mode 1 again, and the earlier selectedDate is reused on done.
        if (isForget) selectionMode = 2 // user marked "I forgot" – no period data
        if (isForget) AppInitializer.trackEvent(139)
        if (!isForget) selectionMode = 1
        // Forget mode shows the hint and hides the week labels, help button, title, months and
        // divider. Unticking reverses this.
        requireView().findViewById<TextView>(R.id.tvForgetHint).visibility =
            if (isForget) View.VISIBLE else View.GONE
        requireView().findViewById<WeekDayViewGroup>(R.id.wdvWeekLabels).visibility =
            if (isForget) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ibtHelp).visibility =
            if (isForget) View.GONE else View.VISIBLE
        requireView().findViewById<AutofitTextView>(R.id.tvPickerViewTitle).visibility =
            if (isForget) View.GONE else View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.nsMonthContainer).visibility =
            if (isForget) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.weekLabelDivider).visibility =
            if (isForget) View.GONE else View.VISIBLE
        // This event is logged on both ticking and unticking.
        AnalyticsLogger.logEventWithParam(activity,
                                          "Page_Q3_Click_Done",
                                          "SelectedType",
                                          "Forgot")
    }

    /**
     * Returns the number of week rows needed to display the month.
     */
    private fun computeWeekRows(calendar: Calendar): Int {
        // The week number of the month's last day equals the rows needed. For example, a 31-day
        // month starting on Saturday spans 6 weeks.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        calendar.firstDayOfWeek = calendar.firstDayOfWeek
        return calendar.get(Calendar.WEEK_OF_MONTH)
    }

    private fun trackSelectionMode(mode: Int) {
        // Sends 1401 for forget mode and 1402 for any other mode, then always sends 140.
        when (mode) {
            2 -> AppInitializer.trackEvent(1401) // forgot record period btn
            else -> AppInitializer.trackEvent(1402)
        }
        AppInitializer.trackEvent(140)
    }

    fun getLayoutRes(): Int = R.layout.fragment_setup_period_start

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
