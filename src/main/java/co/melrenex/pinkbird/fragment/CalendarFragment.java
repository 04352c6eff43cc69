/*
 * Drives the calendar tab: a month grid whose day taps, month swipes and "today" buttons all
 * funnel into selectDay, which shows the notes panel and a two-button period control for today or
 * past days and hides both for future days. The two buttons lead to togglePeriodStart and
 * togglePeriodEnd, which rewrite per-day record states through UserDataManager, often walking
 * forward or backward over neighbouring days. They then drop the month's cached calendar events,
 * reselect the day to refresh the panel, flag the report dot and play a progress animation that
 * can end in an interstitial ad. LiveData observers registered in onViewCreated redraw or reload
 * events when other screens change cycles or records.
 */
package co.melrenex.pinkbird.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.CalendarPeriodGuideActivity;
import co.melrenex.pinkbird.activity.CalendarViewCycleActivity;
import co.melrenex.pinkbird.activity.GlossaryExplainActivity;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.ReportActivity;
import co.melrenex.pinkbird.analytics.AnalyticsLogger;
import co.melrenex.pinkbird.analytics.AppInitializer;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.calendar.CycleEventProvider;
import co.melrenex.pinkbird.calendar.RecordCache;
import co.melrenex.pinkbird.calendar.RecordedDayEventProvider;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.local.model.UserRecordKt;
import co.melrenex.pinkbird.util.AppUtils;
import co.melrenex.pinkbird.util.DateFormatter;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.util.Prefs;
import co.melrenex.pinkbird.util.UiUtils;
import co.melrenex.pinkbird.view.PeriodCheckView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.gms.ads.InterstitialAd;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.LocaleConfig;
import com.zalsabex.android.ad.AdManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarFragment extends BaseFragment implements View.OnClickListener,
    CompactCalendarView.CompactCalendarViewListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.ivReport)
    ImageView ivReport;

    @BindView(R.id.ibtn_prev_month)
    ImageView ibtnPrevMonth;

    @BindView(R.id.ibtn_next_month)
    ImageView ibtnNextMonth;

    @BindView(R.id.calendarView)
    CompactCalendarView calendarView;

    @BindView(R.id.periodCheckView)
    PeriodCheckView periodCheckView;

    @BindView(R.id.record_none_edit_area)
    ViewGroup recordNoneEditArea;

    @BindView(R.id.edit_fragment_holder)
    View editFragmentHolder;

    @BindView(R.id.tv_today)
    TextView todayBtn;

    @BindView(R.id.tv_textview_today)
    TextView textViewToday;

    @BindView(R.id.lav_improve_anim)
    LottieAnimationView lavImproveAnim;

    @BindView(R.id.tv_period_predict_improving)
    TextView tvPeriodPredictImproving;

    @BindView(R.id.scroll_content)
    LinearLayout scrollContent;

    @BindView(R.id.tv_improve_period_finish)
    TextView tvImprovePeriodFinish;

    @BindView(R.id.llDescContainer)
    LinearLayout llDescContainer;

    @BindView(R.id.ivDescClickFlag)
    ImageView ivDescClickFlag;

    @BindView(R.id.bottom_frame)
    LinearLayout bottomFrame;

    @BindView(R.id.ivRedDotReport)
    ImageView ivRedDotReport;

    /**
     * Copy of the day last passed to selectDay; refreshMonthEvents reopens the day panel for it,
     * so it must track the current selection.
     */
    private CalendarDay selectedDay;

    /**
     * Created lazily by showEditPanel and kept for the fragment's life; hideEditPanel only removes
     * it from the child fragment manager, so later shows re-add the same instance.
     */
    private CalendarNotesDisplayFragment editFragment;

    /**
     * Button value 100 goes to togglePeriodStart and 110 to togglePeriodEnd; these are the same
     * values buildDayOption writes into buttonState, so the checked button and the action stay in
     * step.
     */
    private PeriodCheckView.OnPeriodRadioBtnClickListener periodRadioListener = checkedValue -> {
        if (checkedValue == 100) {
            togglePeriodStart();
        } else if (checkedValue == 110) {
            togglePeriodEnd();
        }
        if (App.isFirstLaunch){
            AppInitializer.trackEvent(121);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is read later by buildDayOption and the end-of-period dialog, so it must be set
        // before any day is shown.
        mContext = getActivity();
        AppInitializer.trackEvent(221);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is cached and returned again when the view is recreated, so the setup
        // below runs only on the first call; later calls only check whether MainActivity asked for
        // a refresh.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            Calendar calendar = Calendar.getInstance();
            showMonthTitle(calendar.getTime());
            calendar.add(Calendar.YEAR, -1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));

            calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

            calendarView.setUseThreeLetterAbbreviation(true);
            calendarView.setFirstDayOfWeek(Calendar.getInstance(LocaleConfig.getAppLocale()).getFirstDayOfWeek());
            calendarView.setListener(this);

            ibtnPrevMonth.setOnClickListener(view -> calendarView.showPreviousMonth());

            ibtnNextMonth.setOnClickListener(view -> calendarView.showNextMonth());

            calendarView.setEventIndicatorStyle(4);

            calendarView.setMultiEventProvider(new CycleEventProvider());
            calendarView.setSingleEventProvider(new RecordedDayEventProvider());

            calendarView.shouldDrawIndicatorsBelowSelectedDays(true);

            periodCheckView.setOnPeriodRadioBtnClickListener(periodRadioListener);

            todayBtn.setOnClickListener(this);

            ivReport.setOnClickListener(this);

            // Posted so today is selected after the calendar view has been laid out, since
            // selectDayInMonth and the toggles read the view's current selected day.
            calendarView.post(this::selectToday);

            // The glossary entry point is clickable only when Chinese or English is supported;
            // otherwise the container keeps no click listener and the flag icon keeps its layout
            // visibility.
            if (AppUtils.isLocaleSupported(Locale.CHINESE) || AppUtils.isLocaleSupported(Locale.ENGLISH)) {
                ivDescClickFlag.setVisibility(View.VISIBLE);
                llDescContainer.setOnClickListener(this);
            }

        } else {
            MainActivity activity = null;
            if (this.mContext instanceof MainActivity) {
                activity = (MainActivity) this.mContext;
            }
            if (activity != null && activity.getNeedsRefresh()) {
                // The flag is cleared right after posting, so one refresh request triggers exactly
                // one reselection of today.
                rootView.post(this::selectToday);
                activity.setNeedsRefresh(false);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewToday.setOnClickListener(v -> selectToday());

        // Observers are bound to the fragment's lifecycle, not the view's, and new lambdas are
        // added every time the view is created; onDestroyView removes them so a recreated view
        // does not stack duplicate observers.
        AppLiveData.INSTANCE.getReportDotShown().observe(CalendarFragment.this, showDot -> updateReportIcon(showDot == Boolean.TRUE));
        AppLiveData.INSTANCE.getCycleChanged().observe(this, needsRedraw -> {
            if (needsRedraw != null && needsRedraw) {
                refreshCalendar();
            }
        });
        AppLiveData.INSTANCE.getRecordEdited().observe(this, changed -> {
            if (changed != null && changed) {
                // Events are reloaded starting from the first recorded day; refreshMonthEvents
                // clears the month before that day's month, then reopens the panel for the current
                // selection.
                refreshMonthEvents(CalendarDay.from(RecordCache.instance.getFirstRecordTime()));
            }
        });
        AppLiveData.INSTANCE.getPeriodLengthChanged().observe(this, changed -> {
            if (changed != null && changed) {
                refreshMonthEvents(CalendarDay.from(RecordCache.instance.getFirstRecordTime()));
            }
        });
        CalendarNotesDisplayFragment.Companion.setEditable(true);
        // When no period record exists and the start guide has not been shown, the guide opens
        // with request code 10000 and the notes panel is made read-only until onActivityResult
        // sees that code again.
        if (AppLiveData.INSTANCE.hasNoPeriodRecords() && !Prefs.getBoolean("key_has_show_period_start_guide")) {
            startActivityForResult(new Intent(getActivity(), CalendarPeriodGuideActivity.class), 10000);
            CalendarNotesDisplayFragment.Companion.setEditable(false);
        }
        AnalyticsLogger.logEvent(getActivity(), "Page_TabCalendar_Appear");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLiveData.INSTANCE.getReportDotShown().removeObservers(CalendarFragment.this);
        AppLiveData.INSTANCE.getCycleChanged().removeObservers(this);
        AppLiveData.INSTANCE.getRecordEdited().removeObservers(this);
        AppLiveData.INSTANCE.getPeriodLengthChanged().removeObservers(this);
    }

    /**
     * The previous selection is captured first so a second tap on the same future day can be told
     * apart from a first tap. Today or any earlier day opens the day panel; later days close it.
     * For example, tapping tomorrow once only hides the panel, tapping it again also shows the
     * "not editable" toast.
     */
    private void selectDay(CalendarDay day) {
        CalendarDay prevSelected = selectedDay;
        // Stores a clone so later Calendar arithmetic elsewhere cannot move the stored selection.
        selectedDay = CalendarDay.from((Calendar) day.getCalendar().clone());
        CalendarDay today = CalendarDay.today();
        if (day.isBefore(today) || day.equals(today)) {
            showDayPanel(day);
        } else {
            if (null != prevSelected) {
                if (prevSelected.equals(selectedDay)) {
                    UiUtils.showToastWithIcon(getString(R.string.text_future_date_is_not_editable), false);
                }
            }
            hideDayPanel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending toasts so the future-date warning does not linger over another screen.
        UiUtils.cancelToasts();
    }

    private void updateReportIcon(boolean showDotOnReportIcon) {
        // The report icon only appears once at least one period record exists, and the red dot is
        // shown only together with the icon, never alone.
        if (RecordCache.instance.getPeriodRecordsByDay().size() > 0) {
            ivReport.setVisibility(View.VISIBLE);
            if (showDotOnReportIcon) {
                ivRedDotReport.setVisibility(View.VISIBLE);
            } else {
                ivRedDotReport.setVisibility(View.GONE);
            }
        } else {
            ivReport.setVisibility(View.GONE);
            ivRedDotReport.setVisibility(View.GONE);
        }


    }

    public void refreshCalendar() {
        // Forces a redraw so the event providers repaint cycle markers after a cycle change.
        calendarView.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10000 is the request code used for the period start guide in onViewCreated; returning
        // from it re-enables editing and refreshes the notes already shown.
        if (requestCode == 10000) {
            CalendarNotesDisplayFragment.Companion.setEditable(true);
            if (null != editFragment)
                editFragment.displayInfo(getSelectedRecord(), 0);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_today:
                goToToday();
                break;

            case R.id.llDescContainer:
                startActivity(new Intent(getContext(), GlossaryExplainActivity.class));
                break;
            case R.id.ivReport:
                // The dot is cleared before the report opens; the toggles post true again after
                // any period change.
                AppLiveData.INSTANCE.getReportDotShown().postValue(false);
                startActivity(new Intent(getContext(), ReportActivity.class));
                AppInitializer.trackEvent(218);
                AnalyticsLogger.logEventWithParam(getActivity(), "Page_Reports_Show", "FromPage", "TabCalendar");
                break;
        }
    }

    private void selectToday() {
        CalendarDay todayDay = CalendarDay.today();
        // The grid, title and panel are each moved separately, since setting the calendar's date
        // does not update the title or the panel here.
        calendarView.setCurrentDate(todayDay.getDate());
        showMonthTitle(todayDay.getDate());
        selectDay(todayDay);
    }

    @Override
    public void onDayClick(Date dateClicked) {
        selectDay(CalendarDay.from(dateClicked));
    }

    @Override
    public void onMonthScroll(Date firstDayOfNewMonth) {
        showMonthTitle(firstDayOfNewMonth);
        // The selection move is posted so it runs after the calendar finishes its month change.
        final Calendar calendar = CalendarDay.from(firstDayOfNewMonth).getCalendar();
        calendarView.post(() -> selectDayInMonth(calendar));
    }

    /**
     * Keeps the same day-of-month when the month changes, clamped to the new month's length. For
     * example, with the 31st selected, scrolling into a 30-day month selects the 30th, and into a
     * non-leap February the 28th.
     */
    private void selectDayInMonth(Calendar calendar) {
        Calendar currentSelectedDay = calendarView.getCurrentSelectDay();
        Calendar calendarToSet = (Calendar) calendar.clone();
        int dayInPrevMonth = currentSelectedDay.get(Calendar.DAY_OF_MONTH);
        calendarToSet.set(Calendar.DAY_OF_MONTH, dayInPrevMonth > calendarToSet.getActualMaximum(Calendar.DAY_OF_MONTH) ? calendarToSet.getActualMaximum(Calendar.DAY_OF_MONTH) : dayInPrevMonth);
        calendarView.setCurrentDate(calendarToSet.getTime());
        selectDay(CalendarDay.from(calendarToSet));
    }


    private void showMonthTitle(Date firstDayOfMonth) {
        // Formats as abbreviated month and year without a day number, so any date inside the month
        // gives the same title.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_ALL;
        String title = DateUtils.formatDateTime(getContext(), firstDayOfMonth.getTime(), flags);

        tvTitle.setText(title);
    }

    /**
     * Chooses which period button is checked and which label is shown from the day's stored state:
     * state 13 gives button 100 with the end label, state 11 gives button 100 with the start
     * label, state 0 gives button 110 with the start label unless isPeriodDay is true for the day
     * (then the end label), and any other state keeps the default of button 110 with the end
     * label.
     */
    private DayOption buildDayOption(CalendarDay day) {
        UserRecord record = PeriodRecordPolicy.instance.getRecord(day);
        DayOption option = new DayOption();
        option.buttonState = 110;
        option.stateText = mContext.getString(R.string.text_menstruation_end);
        switch (AppUtils.unboxOrDefault(record.getState(), 0)) {
            case 13:
                option.buttonState = 100;
                break;
            case 0:
                if (!UserDataManager.INSTANCE.isPeriodDay(day)) {
                    option.stateText = mContext.getString(R.string.text_menstruation_start);
                }
                break;
            case 11:
                option.buttonState = 100;
                option.stateText = mContext.getString(R.string.text_menstruation_start);
                break;
        }
        return option;
    }

    /**
     * The current record is set on UserDataManager before the notes fragment displays, so the
     * notes fragment and this panel work on the same day.
     */
    private void showEditPanel() {
        if (editFragment == null) {
            editFragment = new CalendarNotesDisplayFragment();
        }
        UserDataManager.INSTANCE.setCurrentRecord(getSelectedRecord());
        // An already visible notes fragment is refreshed in place; otherwise the empty area is
        // swapped for the holder and the fragment is attached if needed.
        if (editFragment.isVisible()) {
            editFragment.displayInfo(getSelectedRecord(), 0);
        } else {
            recordNoneEditArea.setVisibility(View.GONE);
            editFragmentHolder.setVisibility(View.VISIBLE);
            if (!editFragment.isAdded()) {
                Bundle args = new Bundle();
                editFragment.setArguments(args);
                try {
                    // commitAllowingStateLoss lets this run even after the activity state was
                    // saved; any exception from the transaction is dropped and the holder stays
                    // visible.
                    getChildFragmentManager().beginTransaction().replace(R.id.calendarEditItemsContainer, editFragment, "edit").commitAllowingStateLoss();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void hideEditPanel() {
        editFragmentHolder.setVisibility(View.GONE);
        if (null != editFragment) {
            getChildFragmentManager().beginTransaction().remove(editFragment).commitAllowingStateLoss();
        }
    }

    /**
     * The notes panel is opened first, then the period buttons are set from buildDayOption for the
     * same day.
     */
    private void showDayPanel(CalendarDay day) {
        if (day == null) {
            return;
        }

        showEditPanel();

        DayOption option = buildDayOption(day);
        periodCheckView.setVisibility(View.VISIBLE);
        periodCheckView.checkButton(option.buttonState);
        periodCheckView.setStateText(option.stateText);
    }

    /**
     * Reverse of showDayPanel: detaches the notes fragment, hides the period control and shows the
     * empty-area view.
     */
    private void hideDayPanel() {
        hideEditPanel();
        periodCheckView.setVisibility(View.GONE);
        recordNoneEditArea.setVisibility(View.VISIBLE);
    }

    /**
     * The local selectedDay here comes from the calendar view's current selection, not from the
     * field of the same name. A day whose state is not 0 is set to 13, then each following day
     * whose state is not 0 is set to 0 until a day with state 0, a missing record, or a day after
     * today is reached. For example, with Mon, Tue and Wed at state 12 and Thu at 0, selecting Mon
     * leaves Mon at 13 and Tue and Wed at 0, and stops at Thu.
     */
    private void togglePeriodStart() {
        UserRecord selectedRecord = getSelectedRecord();
        CalendarDay selectedDay = CalendarDay.from(calendarView.getCurrentSelectDay());
        if (selectedDay == null) {
            UiUtils.showPlainToast(getString(R.string.select_a_day_to_record));
            return;
        }
        Calendar selectedCalendar = (Calendar) selectedDay.getCalendar().clone();
        if (AppUtils.unboxOrDefault(selectedRecord.getState(), 0) != 0) {
            selectedRecord.setState(13);
            UserDataManager.INSTANCE.saveRecord(selectedDay, selectedRecord);
            UserDataManager.INSTANCE.setDayState(selectedDay, AppUtils.unboxOrDefault(selectedRecord.getState(), 0));
            selectedCalendar.add(Calendar.DAY_OF_MONTH, 1);
            CalendarDay nextDay = CalendarDay.from(selectedCalendar);
            UserRecord nextDayRecord = UserDataManager.INSTANCE.getRecord(nextDay);
            CalendarDay today = CalendarDay.today();
            while (nextDayRecord != null && AppUtils.unboxOrDefault(nextDayRecord.getState(), 0) != 0) {
                nextDayRecord.setState(0);
                // The record is saved under the day it was read for; selectedCalendar advances
                // only after the save.
                CalendarDay clone = CalendarDay.from(selectedCalendar);
                UserDataManager.INSTANCE.saveRecord(clone, nextDayRecord);
                UserDataManager.INSTANCE.setDayState(clone, AppUtils.unboxOrDefault(nextDayRecord.getState(), 0));
                selectedCalendar.add(Calendar.DAY_OF_MONTH, 1);
                nextDay = CalendarDay.from(selectedCalendar);
                if (nextDay.isAfter(today)) break;
                nextDayRecord = UserDataManager.INSTANCE.getRecord(nextDay);
            }
            refreshMonthEvents(selectedDay);
            AppInitializer.trackEvent(2224);
            AnalyticsLogger.logEvent(getActivity(), "PerisoEnds_Click_Yes");
            AppUtils.refreshMainActivity(getActivity());
        } else {
            // A state-0 day already counted as a period day is rebuilt around the selected day by
            // fillPeriodDays; any other state-0 day is marked through PeriodRecordPolicy by
            // saveSelectedRecord.
            if (UserDataManager.INSTANCE.isPeriodDay(CalendarDay.from(selectedCalendar))) {
                fillPeriodDays(selectedDay);
                AppUtils.refreshMainActivity(getActivity());
                AppInitializer.trackEvent(2224);
                AnalyticsLogger.logEvent(getActivity(), "PerisoEnds_Click_Yes");
            } else {
                saveSelectedRecord(selectedDay);
                AppInitializer.trackEvent(2222);
                AnalyticsLogger.logEvent(getActivity(), "PeriodStarts_Click_Yes");
                if (!Prefs.getBoolean("key_has_show_view_cycle_guide")) {
                    startActivity(new Intent(getActivity(), CalendarViewCycleActivity.class));
                }
            }
        }
        // Reselecting the same day rebuilds the day panel and button labels from the states just
        // saved.
        selectDay(CalendarDay.from(calendarView.getCurrentSelectDay()));
        AppLiveData.INSTANCE.getReportDotShown().postValue(true);
        scheduleImproveAnimation();
    }

    /**
     * For state 11, the day is cleared to 0 and days after it are cleared forward; for state 13,
     * it is cleared only when isWithinCurrentPeriod allows, otherwise a tip dialog is shown. Any
     * other state changes nothing, and the panel is refreshed only when stateChanged is set.
     */
    private void togglePeriodEnd() {
        boolean stateChanged = false;
        UserRecord selectedRecord = getSelectedRecord();
        CalendarDay selectedDay = CalendarDay.from(calendarView.getCurrentSelectDay());
        if (AppUtils.unboxOrDefault(selectedRecord.getState(), 0) == 11 ||
                AppUtils.unboxOrDefault(selectedRecord.getState(), 0) == 11) {
            SparseArray<UserRecord> monthRecords = RecordCache.instance.getPeriodRecordsByDay();
            // The period records are keyed by day, so the entry right after the selected day's
            // index is the next recorded period day. The bounds check needs index to be at least
            // 0, so the lookup only happens when the selected day itself has an entry.
            int index = monthRecords.indexOfKey(RecordCache.instance.getDayKey(selectedDay));
            int lastDayIndex = index + 1;
            CalendarDay nextMensStartDay = null;
            if (lastDayIndex < monthRecords.size() && lastDayIndex > 0) {
                UserRecord nextMensStartRecord = monthRecords.valueAt(lastDayIndex);
                if (nextMensStartRecord != null && AppUtils.unboxOrDefault(nextMensStartRecord.getState(), 0) == 13) {
                    nextMensStartDay = CalendarDay.from(UserRecordKt.toEpochMillis(nextMensStartRecord));
                }
            }
            selectedRecord.setState(0);
            UserDataManager.INSTANCE.saveRecord(selectedDay, selectedRecord);
            UserDataManager.INSTANCE.setDayState(selectedDay, AppUtils.unboxOrDefault(selectedRecord.getState(), 0));

            Calendar calendar = (Calendar) selectedDay.getCalendar().clone();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            CalendarDay nextDay = CalendarDay.from(calendar);
            UserRecord nextDayRecord = UserDataManager.INSTANCE.getRecord(nextDay);
            // Clearing runs through the next state-13 record day, inclusive, even across days with
            // no record, and keeps going past it while following days still have a state other
            // than 0. For example, with the next state-13 record four days ahead, those four days
            // are all set to 0, missing records are skipped, and the loop stops at the first later
            // day with state 0 or no record.
            while ((nextMensStartDay != null && !nextDay.isAfter(nextMensStartDay))
                    ||
                    (nextDayRecord != null && AppUtils.unboxOrDefault(nextDayRecord.getState(), 0) != 0)
                    ) {
                if (nextDayRecord != null) {
                    nextDayRecord.setState(0);
                    UserDataManager.INSTANCE.saveRecord(nextDay, nextDayRecord);
                    UserDataManager.INSTANCE.setDayState(nextDay, AppUtils.unboxOrDefault(nextDayRecord.getState(), 0));
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                nextDay = CalendarDay.from(calendar);
                nextDayRecord = UserDataManager.INSTANCE.getRecord(nextDay);
            }

            refreshMonthEvents(selectedDay);
            AppInitializer.trackEvent(2221);
            AnalyticsLogger.logEvent(getActivity(), "PeriodStarts_Click_No");

            stateChanged = true;
        } else if (AppUtils.unboxOrDefault(selectedRecord.getState(), 0) == 13) {
            if (null != selectedDay && isWithinCurrentPeriod(selectedDay)) {
                selectedRecord.setState(0);
                UserDataManager.INSTANCE.saveRecord(selectedDay, selectedRecord);
                UserDataManager.INSTANCE.setDayState(selectedDay, AppUtils.unboxOrDefault(selectedRecord.getState(), 0));
                refreshMonthEvents(selectedDay);
                stateChanged = true;
            } else {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.text_calendar_tips)
                        .setMessage(R.string.text_dialog_menses_end_tip)
                        .setPositiveButton(R.string.text_dialog_ok, (dialog, which) -> dialog.dismiss())
                        .setOnDismissListener(dialog -> periodCheckView.checkButton(100))
                        .show();
                int isToday = selectedDay.equals(CalendarDay.today()) ? 1 : -1;
                AnalyticsLogger.logEvent(getActivity(), "PeriodEnds_Click_No");
                AppInitializer.trackEvent(2223);
            }
        }

        if (stateChanged) {
            selectDay(CalendarDay.from(calendarView.getCurrentSelectDay()));
            AppLiveData.INSTANCE.getReportDotShown().postValue(true);
            scheduleImproveAnimation();
        }
    }


    /**
     * Removes cached events for the month before the given day's month, then reopens the panel for
     * the stored selection. For example, a day in March clears February's cached events, which the
     * providers rebuild on the next draw.
     */
    void refreshMonthEvents(CalendarDay day) {
        Calendar calendar = (Calendar) day.getCalendar().clone();
        calendar.add(Calendar.MONTH, -1);
        removeMonthEvents(calendar);
        if (selectedDay != null) {
            showDayPanel(selectedDay);
        }
    }

    private void removeMonthEvents(Calendar calendar) {
        calendarView.removeEventsFromMonth(calendar.getTimeInMillis());
        calendarView.postInvalidate();
    }

    /**
     * Looks back at most 14 days, one day at a time, and stops at the first record with state 13
     * or 11: 13 returns true, 11 returns false. Days with no record or another state are skipped,
     * and if none of those states is found within 14 days the answer is true.
     */
    private boolean isWithinCurrentPeriod(CalendarDay selectedDay) {
        Calendar calendar = (Calendar) selectedDay.getCalendar().clone();
        for (int i = 0; i < 14; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            CalendarDay previousDay = CalendarDay.from(calendar);
            UserRecord record = UserDataManager.INSTANCE.getRecord(previousDay);
            if (record != null) {
                if (AppUtils.unboxOrDefault(record.getState(), 0) == 13 ||
                        AppUtils.unboxOrDefault(record.getState(), 0) == 13) {
                    return true;
                } else if (AppUtils.unboxOrDefault(record.getState(), 0) == 11 ||
                        AppUtils.unboxOrDefault(record.getState(), 0) == 11) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The record comes from PeriodRecordPolicy for the calendar view's current selection, so it
     * follows the grid even when the selectedDay field is stale.
     */
    private UserRecord getSelectedRecord() {
        return PeriodRecordPolicy.instance.getRecord(CalendarDay.from(calendarView.getCurrentSelectDay()));
    }

    /**
     * Sets the selected day to state 13, then checks up to five days on each side, one pair per
     * step. A previous day with state 13 is changed to 12 and ends the loop; a previous day with
     * state 0, or a new record when none exists, is set to 12 and the loop goes on. A following
     * day with state 13 is set to 0 and ends the loop. For example, with a state-13 record three
     * days before, days one and two before become 12 and day three before becomes 12 too.
     */
    private void fillPeriodDays(CalendarDay selectedDay) {
        UserRecord selectedRecord = getSelectedRecord();
        selectedRecord.setState(13);
        UserDataManager.INSTANCE.saveRecord(selectedDay, selectedRecord);
        UserDataManager.INSTANCE.setDayState(selectedDay, AppUtils.unboxOrDefault(selectedRecord.getState(), 0));
        Calendar pre = (Calendar) selectedDay.getCalendar().clone();
        Calendar next = (Calendar) selectedDay.getCalendar().clone();
        for (int i = 0; i < 5; i++) {
            pre.add(Calendar.DAY_OF_MONTH, -1);
            next.add(Calendar.DAY_OF_MONTH, 1);
            CalendarDay preDay = CalendarDay.from(pre);
            CalendarDay nextDay = CalendarDay.from(next);
            UserRecord tmpPreRecord = UserDataManager.INSTANCE.getRecord(preDay);
            UserRecord tmpNextRecord = UserDataManager.INSTANCE.getRecord(nextDay);

            if (tmpPreRecord == null) {
                tmpPreRecord = new UserRecord(preDay.getCalendar().getTimeInMillis());
            }

            // The previous-day check runs first, so when it breaks, the following day of that same
            // step is not looked at.
            if (AppUtils.unboxOrDefault(tmpPreRecord.getState(), 0) == 13 ||
                    AppUtils.unboxOrDefault(tmpPreRecord.getState(), 0) == 13) {
                tmpPreRecord.setState(12);
                UserDataManager.INSTANCE.saveRecord(preDay, tmpPreRecord);
                UserDataManager.INSTANCE.setDayState(preDay, AppUtils.unboxOrDefault(tmpPreRecord.getState(), 0));
                break;
            } else if (AppUtils.unboxOrDefault(tmpPreRecord.getState(), 0) == 0) {
                tmpPreRecord.setState(12);
                UserDataManager.INSTANCE.saveRecord(preDay, tmpPreRecord);
                UserDataManager.INSTANCE.setDayState(preDay, AppUtils.unboxOrDefault(tmpPreRecord.getState(), 0));
            }
            if (tmpNextRecord != null && (AppUtils.unboxOrDefault(tmpNextRecord.getState(), 0) == 13 ||
                    AppUtils.unboxOrDefault(tmpNextRecord.getState(), 0) == 13)) {
                tmpNextRecord.setState(0);
                UserDataManager.INSTANCE.saveRecord(nextDay, tmpNextRecord);
                UserDataManager.INSTANCE.setDayState(nextDay, AppUtils.unboxOrDefault(tmpNextRecord.getState(), 0));
                break;
            }
        }
        refreshMonthEvents(selectedDay);
    }

    private void goToToday() {
        selectToday();
    }

    /**
     * 保存本次经期起始日
     */
    private void saveSelectedRecord(CalendarDay day) {
        // Both the marked day and the record come from the current selection, so day and
        // getSelectedRecord must point to the same date.
        UserRecord record = getSelectedRecord();
        PeriodRecordPolicy.instance.markPeriod(day, record);
        refreshMonthEvents(day);
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_calendar;
    }

    /**
     * Holds the button value and label computed by buildDayOption for showDayPanel.
     */
    private class DayOption {
        private int buttonState;
        private String stateText;
    }

    /**
     * Maps the cycle status from AppInitializer to a mode value: status 1 gives 3, status 3 gives
     * 2, and any other status gives 4.
     */
    public int getFirstDayOfWeekMode() {
        int cycleStatus = AppInitializer.getCycleStatus();
        switch (cycleStatus) {
            case 1:
                return 3;
            case 3:
                return 2;
        }
        return 4;
    }

    private void scheduleImproveAnimation() {
        // The animation runs only when records exist, and it is posted so it starts after the
        // current layout pass.
        if (RecordCache.instance.hasRecords()) {
            calendarView.post(this::playImproveAnimation);
        }

    }

    private void hideImproveAnimation() {
        // Waits 800 ms so the finish text and animation stay on screen briefly before both are
        // hidden.
        lavImproveAnim.postDelayed(() -> {
            tvImprovePeriodFinish.setVisibility(View.GONE);
            lavImproveAnim.clearAnimation();
            lavImproveAnim.cancelAnimation();
            lavImproveAnim.setVisibility(View.GONE);
        }, 800);
    }

    /**
     * Runs in two stages: the progress layer of the text's layered background fills from level 0
     * to 10000 over 1500 ms, then the Lottie animation and finish text take over. If the
     * background has no clip-drawable progress layer, the text is shown and nothing else happens.
     */
    private void playImproveAnimation() {
        tvImprovePeriodFinish.setVisibility(View.GONE);

        tvPeriodPredictImproving.setVisibility(View.VISIBLE);
        Drawable background = tvPeriodPredictImproving.getBackground();
        if (background instanceof LayerDrawable) {
            Drawable drawable = ((LayerDrawable) background).findDrawableByLayerId(android.R.id.progress);
            if (drawable instanceof ClipDrawable) {
                ValueAnimator progressAnim = ObjectAnimator.ofInt(0, 10000);
                progressAnim.setDuration(1500);


                progressAnim.addUpdateListener(anim -> drawable.setLevel((Integer) anim.getAnimatedValue()));
                progressAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tvPeriodPredictImproving.setVisibility(View.GONE);
                        lavImproveAnim.setVisibility(View.VISIBLE);

                        // The ad request starts as the Lottie stage begins, so any interstitial it
                        // delivers appears over or right after the animation.
                        loadInterstitialAd();

                        lavImproveAnim.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                tvImprovePeriodFinish.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                hideImproveAnimation();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                hideImproveAnimation();
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        lavImproveAnim.playAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        hideImproveAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                progressAnim.start();
            }
        }
    }

    private void loadInterstitialAd() {
        // The fragment is the lifecycle owner, so the ad callback stops when the fragment is
        // destroyed; only values that are interstitial ads are shown, and anything else is
        // ignored.
        AdManager.getInstance().observeAd(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                if (o instanceof InterstitialAd) {
                    ((InterstitialAd) o).show();
                }
            }
        }, "");

    }
}
