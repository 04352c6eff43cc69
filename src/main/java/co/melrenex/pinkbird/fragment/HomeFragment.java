/*
 * Drives the home screen: a circular cycle dial plus a card below it that shows tips, a rating bar
 * or prompts. refreshDashboard reads today's cycle data, converts day offsets into dial angles,
 * places the pointer, and maps the pointer angle to a display state. updateTips then fills the
 * centre text and posts a card state to the shared AppLiveData.homeCardState. The homeCardState
 * observer picks which card to show. loadCycleData must run before computeAngles, which must run
 * before stateForAngle, because each reads fields the previous one sets. The class also reads and
 * writes process-wide flags in App and Prefs.
 */
package co.melrenex.pinkbird.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.activity.ReportActivity;
import co.melrenex.pinkbird.activity.TipsActivity;
import co.melrenex.pinkbird.analytics.AnalyticsLogger;
import co.melrenex.pinkbird.analytics.AppInitializer;
import co.melrenex.pinkbird.analytics.StatisAgent;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.bean.PeriodData;
import co.melrenex.pinkbird.calendar.RecordCache;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.util.AppUtils;
import co.melrenex.pinkbird.util.DateFormatter;
import co.melrenex.pinkbird.util.FeedbackHelper;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.util.Prefs;
import co.melrenex.pinkbird.util.UiUtils;
import co.melrenex.pinkbird.view.MultiStateDashboardView;
import co.melrenex.pinkbird.view.RateMiniBar;

import com.airbnb.lottie.LottieAnimationView;
import com.github.sundeepk.compactcalendarview.AnimatorListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.LocaleConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomeFragment extends BaseFragment {

    /**
     * These colours are resolved once, when the class is initialised. The arcs and the centre
     * circle reuse them on every refresh.
     */
    public static final int ovulationArcColor = UiUtils.getColor(R.color.arc_ovum_color);
    public static final int safeArcColor = UiUtils.getColor(R.color.c_22A1B0);
    public static final int periodArcColor = UiUtils.getColor(R.color.arc_period_color);
    public static final int ringBaseColor = UiUtils.getColor(R.color.ring_base_color);
    public static final int lightPurpleColor = UiUtils.getColor(R.color.light_purple);

    /**
     * Each titles/contents pair is loaded together on first use in updateTips, so a non-null
     * titles array always has its contents array. Entries are indexed by the day within the phase
     * through pickText.
     */
    private String[] memsesTitles;
    private String[] memsesContents;
    private String[] safe1Titles;
    private String[] safe1Contents;
    private String[] ovulatoryTitles;
    private String[] ovulatoryContents;
    private String[] safe2Titles;
    private String[] safe2Contents;
    @BindView(R.id.dvDashBoardView)
    MultiStateDashboardView dashboardView;
    /**
     * rateMiniBar is not bound by Butter Knife and may be null, so every use goes through a null
     * check or UiUtils.setVisibilityIfNotNull.
     */
    RateMiniBar rateMiniBar;
    private Date periodStartDate;
    @BindView(R.id.ivPinkBird)
    ImageView ivPinkbird;
    private AnimatorSet pinkbirdAnimation;
    @BindView(R.id.red_dot_report)
    ImageView ivRedDotReport;
    @BindView(R.id.ivReport)
    ImageView ivReport;
    private Date periodEndDate;
    private int cycleLength;
    private int periodLength;
    @BindView(R.id.lavHomeGuideRecordArrow)
    LottieAnimationView lavHomeGuideRecordArrow;
    /**
     * -81.0F,将刻度槽开口向下18度
     */
    private float startAngle = -81.0F;
    /**
     * ovulationStartDay, ovulationLength and ovulationDayIndex are day offsets counted from the
     * period start date. loadCycleData fills them, and computeAngles turns them into angles.
     */
    private int ovulationStartDay;
    @BindView(R.id.tips_ll)
    ViewGroup mTipsLl;
    private int ovulationLength;
    private int ovulationDayIndex;

    /**
     * All angles are in degrees in the same frame as startAngle. The ring spans startAngle to
     * startAngle + 342, that is -81 to 261.
     */
    private float degreesPerDay;
    private float periodEndAngle;
    private float ovulationStartAngle;
    private float ovulationEndAngle;
    @BindView(R.id.tvMore)
    TextView tvMore;
    @BindView(R.id.tvNoRecords)
    TextView tvNoRecords;
    @BindView(R.id.tvTipsContent)
    TextView tvTipsContent;
    @BindView(R.id.tvTipsTitle)
    TextView tvTipsTitle;
    private float ovulationDayAngle;
    private float ovulationDayEndAngle;
    private float pointerAngle;
    /**
     * currentCycleDay is 1-based. It wraps to 0 once the elapsed days reach cycleLength (see
     * computeAngles).
     */
    private int currentCycleDay;
    /**
     * displayState codes: 1 period, 2 between period and fertile window, 3 unrecorded predicted
     * period, 4 no data, 5 after fertile window, 6 fertile window, 7 ovulation day. It starts at 4
     * until data loads.
     */
    private int displayState = 4;
    /**
     * updateTips sets these. showTipsCard displays them, and onClick passes them to TipsActivity.
     */
    private String tipsTitle = "";
    private String tipsContentText = "";


    /**
     * Card states run from 2 to 6, so the initial 0 guarantees the first card shown counts as a
     * change and logs its analytics event.
     */
    private int lastTipsState = 0;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The LiveData observers registered here are the only way the card area changes. Each is
        // removed again in onDestroyView.
        super.onViewCreated(view, savedInstanceState);
        rateMiniBar = view.findViewById(R.id.rmbView);
        AppLiveData.INSTANCE.getReportDotShown().observe(this, result -> {
            // A report-dot change redraws the whole dial as well as the report icon.
            // updateReportIcon depends on the period records in RecordCache, and refreshDashboard
            // reads RecordCache too.
            refreshDashboard();
            updateReportIcon(result == Boolean.TRUE);

        });
        AppLiveData.INSTANCE.getHomeGuideShown().observe(this, result -> {
            if (result == Boolean.TRUE) {
                // The guide arrow is delayed 600 ms, and the conditions are checked again after
                // the delay. Records or a dialog may appear in that time, and the arrow must stay
                // hidden then.
                lavHomeGuideRecordArrow.postDelayed(() -> {
                    if (RecordsRepository.INSTANCE.getRecordsCount() == 0
                            && getActivity() != null
                            && !((MainActivity) getActivity()).isDialogShowing()
                            && RecordCache.instance.getPeriodRecordsByDay().size() == 0) {
                        showGuideArrow();
                        // Storing this flag makes showNoRecordsState stop requesting the guide, so
                        // the arrow appears at most once.
                        Prefs.setBoolean("key_has_show_home_guide", true);
                    }
                }, 600L);
            } else {
                hideGuideArrow();
            }
        });
        AppLiveData.INSTANCE.getHomeCardState().observe(this, state -> {
            // A state that was never set falls back to 2, the "do you like the app" card.
            if (state == null) {
                state = 2;
            }
            switch (state) {
                case 4:
                    showRateCard();
                    // The event is logged only when the card actually changes. Repeated posts of
                    // the same state, which updateTips produces on every refresh, do not log it
                    // again.
                    if (lastTipsState != state) {
                        AnalyticsLogger.logEventWithParam(getActivity(), "Rate_Show", "FromView", "HomeBirdCard");
                    }
                    break;
                case 5:
                    showCycleTips();
                    break;
                case 2:
                    showLikeAppTips();
                    break;
                case 3:
                    showTipsCard();
                    if (lastTipsState != state) {
                        AnalyticsLogger.logEvent(getActivity(), "TipsCard_Show");
                    }
                    break;
                case 6:
                    showNoRecordTips();
            }
            lastTipsState = state;
        });
        AppLiveData.INSTANCE.getFirstLaunchFlag().observe(this, aBoolean -> {
            // Once the first-launch flag is false, the card state is recomputed.
            // resolveDisplayState depends on rating and locale conditions that can change after
            // first launch.
            if (aBoolean == Boolean.FALSE) {
                AppLiveData.INSTANCE.getHomeCardState().postValue(resolveDisplayState());
            }
        });
        // This draws immediately rather than waiting for an observer, so the dial is populated as
        // soon as the view exists.
        refreshDashboard();
    }

    /**
     * Rebuilds all four arc states on every refresh. showNoRecordsState removes them, and state 3
     * relabels arcs 200 and 400, so both must be reset before redrawing.
     */
    private void configureDashboard() {
        // Arc ids: 100 is the full base ring, 200 the fertile window, 300 the ovulation-day
        // marker, and 400 the period. Arcs 200 and 400 start with zero sweep until
        // updateArcAndDialTexts sizes them.
        dashboardView.putArcState(new MultiStateDashboardView.ArcState.StateBuilder()
                .setId(100)
                .setColor(ringBaseColor)
                .setStartAngle(-81)
                .setSweepAngle(342)
                .build())
                .putArcState(new MultiStateDashboardView.ArcState.StateBuilder()
                        .setId(200)
                        .setColor(ovulationArcColor)
                        .setStartAngle(0).setSweepAngle(0)
                        .setLabel(
                                getResources()
                                        .getString(R.string.home_text_ovulatory_period)
                                        .toUpperCase(LocaleConfig.getAppLocale())
                        )
                        .build())
                .putArcState(new MultiStateDashboardView.ArcState.StateBuilder()
                        .setId(300)
                        .setColor(safeArcColor)
                        .build())
                .putArcState(new MultiStateDashboardView.ArcState.StateBuilder()
                        .setId(400)
                        .setColor(periodArcColor)
                        .setStartAngle(0).setSweepAngle(0)
                        .setLabel(getResources().getString(R.string.text_menstruation).toUpperCase(LocaleConfig.getAppLocale()))
                        .build());
        dashboardView.setCenterTextSize(MultiStateDashboardView.CENTER_LARGE_TEXT, UiUtils.getDimenPixels(R.dimen.home_center_large_text_size))
                .setCenterTextSize(MultiStateDashboardView.CENTER_SMALL_TEXT, UiUtils.getDimenPixels(R.dimen.home_center_small_text_size))
                .setCenterTextSize(MultiStateDashboardView.TOP_TEXT, UiUtils.getDimenPixels(R.dimen.home_center_small_text_size))
                .setCenterTextSize(MultiStateDashboardView.BOTTOM_TEXT, UiUtils.getDimenPixels(R.dimen.home_center_small_text_size));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Card state 5 (cycle tips) is reset to 6 when the view goes away. A null state is treated
        // as 6, so nothing is posted in that case.
        if (AppUtils.unboxOrDefault(AppLiveData.INSTANCE.getHomeCardState().getValue(), 6) == 5) {
            AppLiveData.INSTANCE.getHomeCardState().postValue(6);
        }

        // These observers use the fragment itself as owner, which outlives its view. Without
        // removal, a re-created view would register a second set and every update would run twice.
        AppLiveData.INSTANCE.getHomeCardState().removeObservers(this);
        AppLiveData.INSTANCE.getReportDotShown().removeObservers(this);
        AppLiveData.INSTANCE.getFirstLaunchFlag().removeObservers(this);
        AppLiveData.INSTANCE.getHomeGuideShown().removeObservers(this);
    }

    /**
     * Redraws the dial and recomputes displayState. updateTips and
     * AppInitializer.updateTodayStatus run on both branches, so the no-data state 4 is also
     * reported.
     */
    private void refreshDashboard() {
        configureDashboard();
        if (loadCycleData()) {
            computeAngles();
            updatePointer();
            updateArcAndDialTexts();
            // The state comes from the pointer position, so it always agrees with where the
            // pointer is drawn.
            displayState = stateForAngle(pointerAngle);
        } else {
            displayState = 4;
        }
        updateTips(displayState);
        AppInitializer.updateTodayStatus(getActivity(), displayState);

    }

    /**
     * Maps a dial angle to a displayState code. An unrecorded predicted period wins over any angle
     * and gives 3. With cycleLength 28, periodLength 5, ovulationStartDay 11, ovulationLength 10
     * and ovulationDayIndex 16, the boundaries are -19.9 for period end, 53.4 for fertile start,
     * 114.4 to 126.6 for ovulation day, and 175.5 for fertile end.
     */
    private int stateForAngle(float angle) {
        // Ovulation day (7) is tested before the fertile window (6) because its slot lies inside
        // the window. An angle below startAngle, such as the -93.2 a wrapped day 0 produces,
        // matches no range and yields 4.
        return UserDataManager.INSTANCE.isUnrecordedPredictedPeriod(CalendarDay.from(periodStartDate))
                ? 3
                : angle >= startAngle && angle < periodEndAngle ? 1
                : angle >= periodEndAngle && angle < ovulationStartAngle ? 2
                : angle >= ovulationDayAngle && angle < ovulationDayEndAngle ? 7
                : angle >= ovulationStartAngle && angle < ovulationEndAngle ? 6
                : angle >= ovulationEndAngle ? 5
                : 4;
    }

    /**
     * Sizes the arcs and dial labels from the angles computed in computeAngles. Hiding the "no
     * records" text here undoes showNoRecordsState.
     */
    private void updateArcAndDialTexts() {
        tvNoRecords.setVisibility(View.GONE);
        dashboardView
                .getArcState(400)
                .setStartAngle(startAngle)
                .setSweepAngle(periodEndAngle - startAngle);
        // Where the period overlaps the fertile window, the fertile arc is drawn starting where
        // the period ends. For example, periodLength 12 with ovulationStartDay 11 moves its start
        // from 53.4 to 65.6. If the period reaches past the window, the start becomes the window
        // end and the sweep becomes 0.
        float ovulationDrawStart = ovulationStartAngle;
        if (periodEndAngle >= ovulationEndAngle) {
            ovulationDrawStart = ovulationEndAngle;
        } else if (periodEndAngle > ovulationStartAngle) {
            ovulationDrawStart = periodEndAngle;
        }
        float sweep = ovulationEndAngle - ovulationDrawStart;

        dashboardView
                .getArcState(200)
                .setStartAngle(ovulationDrawStart)
                .setSweepAngle(sweep);

        // The marker is a 1-degree arc at the centre of the ovulation-day slot. With the example
        // values that is 114.4 + 6.1 = 120.5.
        dashboardView.getArcState(300)
                .setStartAngle(ovulationDayAngle + (ovulationDayEndAngle - ovulationDayAngle) / 2.0F)
                .setSweepAngle(1.0F);

        dashboardView.clearDialText();
        // The period days are labelled 1..periodLength, each centred in its own slot of
        // degreesPerDay, keyed by day number.
        for (int i = 0; i < periodLength; i++) {
            dashboardView.addDialTextState(i + 1, new MultiStateDashboardView.DialTextDrawState()
                    .setText(i + 1 + "")
                    .setColor(Color.WHITE)
                    .setStartAngle(startAngle + i * degreesPerDay)
                    .setSweepAngle(degreesPerDay)
            );
        }

        // 周期最后一天的刻度文字
        dashboardView.addDialTextState(cycleLength, new MultiStateDashboardView.DialTextDrawState()
                .setText(cycleLength + "")
                .setColor(lightPurpleColor)
                .setStartAngle(261f - degreesPerDay)
                .setSweepAngle(degreesPerDay));
    }

    /**
     * 根据状态更新仪表盘中心文字、颜色和提示内容
     */
    private void updateTips(int state) {

        // A negative cycle day is treated as 0, so the day counts and array indexes below never go
        // below zero from this source.
        int cycleDay = currentCycleDay < 0 ? 0 : currentCycleDay;
        String tips = "";
        String date = "";
        String stateName = "";
        int color = 0;
        int textColor = 0;
        boolean shouldDrawCenterText = false;
        mTipsLl.setVisibility(View.VISIBLE);
        ivPinkbird.setVisibility(View.VISIBLE);
        switch (state) {
            case 1:
                shouldDrawCenterText = true;
                color = periodArcColor;
                stateName = getString(R.string.text_menstruation);
                // The period end date is formatted as an abbreviated date for the bottom line.
                date = getString(R.string.period_will_end_in_dates_x, DateUtils.formatDateTime(getContext(), periodEndDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                tips = buildTipsText(state, cycleDay);
                if (memsesTitles == null) {
                    memsesTitles = getResources().getStringArray(R.array.array_tips_memses_title);
                    memsesContents = getResources().getStringArray(R.array.array_tips_memses_content);
                }
                tipsTitle = pickText(memsesTitles, cycleDay);
                tipsContentText = pickText(memsesContents, cycleDay);
                textColor = Color.WHITE;
                break;
            case 2:
                shouldDrawCenterText = true;
                color = Color.WHITE;
                stateName = getString(R.string.text_from_ovulation_period);
                date = getString(R.string.text_pregnancy_rate_low);
                // Counts down to the fertile window. With ovulationStartDay 11 on cycle day 10,
                // this shows 2 days.
                tips = buildTipsText(state, ovulationStartDay - cycleDay + 1);
                if (safe1Titles == null) {
                    safe1Titles = getResources().getStringArray(R.array.array_tips_safe1_title);
                    safe1Contents = getResources().getStringArray(R.array.array_tips_safe1_content);
                }
                // The index is the day after the period ends. Cycle day 10 with periodLength 5
                // uses entry 5.
                tipsTitle = pickText(safe1Titles, cycleDay - periodLength);
                tipsContentText = pickText(safe1Contents, cycleDay - periodLength);
                textColor = UiUtils.getColor(R.color.c_566CA8);
                break;
            case 5:
                shouldDrawCenterText = true;
                color = Color.WHITE;
                stateName = getString(R.string.text_from_menstrual_period);
                date = getString(R.string.text_pregnancy_rate_low);
                // Shows the days left in the cycle. For example, 28 - 24 = 4. When the cycle day
                // is 0 or has reached cycleLength, it shows 1 instead.
                tips = cycleDay < cycleLength && cycleDay > 0
                        ? buildTipsText(state, cycleLength - cycleDay)
                        : buildTipsText(state, 1);
                if (safe2Titles == null) {
                    safe2Titles = getResources().getStringArray(R.array.array_tips_safe2_title);
                    safe2Contents = getResources().getStringArray(R.array.array_tips_safe2_content);
                }
                // The index counts from the first day after the fertile window.
                tipsTitle = pickText(safe2Titles, cycleDay - ovulationStartDay - ovulationLength + 1);
                tipsContentText = pickText(safe2Contents, cycleDay - ovulationStartDay - ovulationLength + 1);
                textColor = UiUtils.getColor(R.color.c_566CA8);
                break;
            case 6:
                shouldDrawCenterText = true;
                color = UiUtils.getColor(R.color.c_34D6E0);
                stateName = getString(R.string.text_ovulation_period);
                date = getString(R.string.text_pregnancy_rate_normal);
                // This is the day within the fertile window. When the window starts inside the
                // period, the overlapping period days are subtracted. For example, start 1,
                // periodLength 5 and cycle day 8 give 7 - 4 = 3. Start 11, periodLength 5 and day
                // 15 give 4.
                int ovulationCycle = cycleDay - ovulationStartDay;
                tips = ovulationStartDay <= periodLength
                        ? buildTipsText(state, ovulationCycle - (periodLength - ovulationStartDay))
                        : buildTipsText(state, ovulationCycle);
                if (ovulatoryTitles == null) {
                    ovulatoryTitles = getResources().getStringArray(R.array.array_tips_ovulatory_title);
                    ovulatoryContents = getResources().getStringArray(R.array.array_tips_ovulatory_content);
                }
                tipsTitle = pickText(ovulatoryTitles, cycleDay - ovulationStartDay + 1);
                tipsContentText = pickText(ovulatoryContents, cycleDay - ovulationStartDay + 1);
                textColor = Color.WHITE;
                break;
            case 7:
                shouldDrawCenterText = true;
                color = UiUtils.getColor(R.color.c_34D6E0);
                date = getString(R.string.text_pregnancy_rate_high);
                tips = getString(R.string.text_ovulation_date).toUpperCase();
                if (ovulatoryTitles == null) {
                    ovulatoryTitles = getResources().getStringArray(R.array.array_tips_ovulatory_title);
                    ovulatoryContents = getResources().getStringArray(R.array.array_tips_ovulatory_content);
                }
                // The ovulation day always uses entry 4 of the ovulatory tips. pickText clamps
                // this index to the array's last entry.
                tipsTitle = pickText(ovulatoryTitles, 4);
                tipsContentText = pickText(ovulatoryContents, 4);
                textColor = Color.WHITE;
                break;

            case 3:
                shouldDrawCenterText = true;
                color = UiUtils.getColor(R.color.c_C0C0C0);
                stateName = getString(R.string.text_menstruation);
                // Counts days from the predicted period start to today, or falls back to the cycle
                // day when no start is found. A result of 0 reads as day 1 of the predicted
                // period. A result of 2 reads as "3 days late" and selects tips entry 3.
                CalendarDay guessPeriodStart = UserDataManager.INSTANCE.findPeriodStart(CalendarDay.today());
                int days = guessPeriodStart == null ? cycleDay : DateFormatter.daysBetween(CalendarDay.today(), guessPeriodStart);
                if (days == 0) {
                    stateName = getString(R.string.predicted_period);
                    tips = getResources().getString(R.string.text_period_day, 1);
                    days += 1;
                } else {
                    days += 1;
                    tips = getResources().getString(R.string.x_days_late, days);
                }
                if (memsesTitles == null) {
                    memsesTitles = getResources().getStringArray(R.array.array_tips_memses_title);
                    memsesContents = getResources().getStringArray(R.array.array_tips_memses_content);
                }
                tipsTitle = pickText(memsesTitles, days);
                tipsContentText = pickText(memsesContents, days);
                textColor = Color.WHITE;
                // The arcs are relabelled as predictions. configureDashboard restores the normal
                // labels on the next refresh.
                dashboardView
                        .getArcState(400)
                        .setLabel(getString(R.string.predicted_period).toUpperCase(LocaleConfig.getAppLocale()));
                dashboardView
                        .getArcState(200)
                        .setLabel(getString(R.string.predicted_fertile_window).toUpperCase(LocaleConfig.getAppLocale()));
                break;
            case 4:
                // State 4 leaves shouldDrawCenterText false, so the branch below posts card state
                // 6 (no-record tips).
                showNoRecordsState();
                break;
            default:
                break;

        }
        if (shouldDrawCenterText) {
            String time = formatToday();

            dashboardView.setCenterCircleColor(color);
            dashboardView.setCenterTextColor(textColor);

            dashboardView.setCenterText(MultiStateDashboardView.BOTTOM_TEXT, date);
            dashboardView.setCenterText(MultiStateDashboardView.TOP_TEXT, time);
            dashboardView.setCenterText(MultiStateDashboardView.CENTER_SMALL_TEXT, stateName);
            dashboardView.setCenterText(MultiStateDashboardView.CENTER_LARGE_TEXT, tips);
            dashboardView.invalidateDrawParameters();

            // Posting the card state triggers the homeCardState observer, which shows the matching
            // card.
            AppLiveData.INSTANCE.getHomeCardState().postValue(resolveDisplayState());


        } else {
            AppLiveData.INSTANCE.getHomeCardState().postValue(6);
        }

    }

    /**
     * Chooses the card state. A current 5 is kept. When a rating prompt is due and not suppressed,
     * the result is 4 if the locale is unsupported, there is no data, or App.inBackground is
     * false, and 3 otherwise. Otherwise, no data gives 6, an unsupported locale gives 2, and
     * everything else gives 3.
     */
    private int resolveDisplayState() {
        Integer value = AppLiveData.INSTANCE.getHomeCardState().getValue();
        int state = 3;
        if (value != null && value == 5) {
            state = 5;
        } else if (AppUtils.shouldPromptRate() && !AppUtils.isRatingSuppressed()) {
            if (!isLocaleSupported() || displayState == 4 || !App.inBackground) {
                state = 4;
            }
        } else if (displayState == 4) {
            state = 6;
        } else if (!isLocaleSupported()) {
            state = 2;
        }
        return state;
    }


    /**
     * Clamps the index into [0, length - 1], so the first or last tip covers out-of-range days.
     * items must be non-empty.
     */
    private String pickText(String[] items, int cycleDay) {
        if (cycleDay < 0) {
            cycleDay = 0;
        }
        if (cycleDay >= items.length) {
            cycleDay = items.length - 1;
        }
        return items[cycleDay];
    }

    /**
     * Strips the dial down to the bare base ring, with no pointer, labels or centre text, and
     * shows the "tap records" hint.
     */
    private void showNoRecordsState() {
        dashboardView.clearDialText();
        dashboardView.setCenterCircleColor(Color.WHITE);
        dashboardView.clearPointer();
        dashboardView.clearCenterText();
        dashboardView.clearArcState();
        dashboardView.putArcState(new MultiStateDashboardView.ArcState.StateBuilder()
                .setId(100)
                .setColor(ringBaseColor)
                .setStartAngle(-81).setSweepAngle(342)
                .build());

        tvNoRecords.setText(R.string.tap_records_to_record_and_note);
        tvNoRecords.setVisibility(View.VISIBLE);
        dashboardView.invalidateDrawParameters();
        // The guide is requested only if it has never been shown, no records of any kind exist,
        // and no historical merge is pending. The observer in onViewCreated then checks the
        // conditions again after its delay.
        if (!Prefs.getBoolean("key_has_show_home_guide")
                && AppLiveData.INSTANCE.hasNoPeriodRecords()
                && RecordsRepository.INSTANCE.getRecordsCount() == 0
                && !App.historicalMergePending) {
            AppLiveData.INSTANCE.getHomeGuideShown().postValue(true);
        }
    }

    /**
     * When the arrow animation ends, MainActivity continues the guide with its own dot animation.
     */
    private void showGuideArrow() {
        lavHomeGuideRecordArrow.setVisibility(View.VISIBLE);
        lavHomeGuideRecordArrow.playAnimation();
        lavHomeGuideRecordArrow.addAnimatorListener(new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).startClickDotAnimation();
                }
            }
        });
    }

    /**
     * The view is hidden and its animation cancelled, so a stopped arrow does not keep its
     * animation running.
     */
    private void hideGuideArrow() {
        lavHomeGuideRecordArrow.clearAnimation();
        lavHomeGuideRecordArrow.setVisibility(View.GONE);
        lavHomeGuideRecordArrow.cancelAnimation();
    }

    /**
     * Formats the large centre text. Types 1 and 6 use the "day N" string, 2 and 5 the plural "N
     * days" string. Any other type returns an empty string.
     */
    private String buildTipsText(int type, int cycleDay) {
        String tips = "";
        switch (type) {
            case 1:
            case 6:
                tips = getString(R.string.text_period_day, cycleDay);
                break;
            case 2:
            case 5:
                tips = getResources().getQuantityString(R.plurals.text_days, cycleDay, cycleDay);
                break;
            default:
                break;
        }

        return tips;
    }

    /**
     * Today's date, abbreviated and with the weekday, used for the top centre line.
     */
    private String formatToday() {
        return DateUtils.formatDateTime(getContext(), new Date().getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
    }


    /**
     * Any exception from setPointer is printed and swallowed, so the remaining steps of
     * refreshDashboard still run.
     */
    private void updatePointer() {
        try {
            dashboardView.setPointer(pointerAngle, degreesPerDay);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fills the cycle fields and returns whether a current period start exists. Lengths that
     * resolve to 0 or below fall back to 5 and 28. Missing ovulation data falls back to start 11,
     * length 10 and day 16.
     */
    private boolean loadCycleData() {
        UserProfile profile = AppLiveData.INSTANCE.getProfileData().getValue();
        if (profile != null) {
            // Without a profile, periodLength and cycleLength keep their previous values. Those
            // start at 0 and are then caught by the fallbacks below.
            periodLength = RecordCache.instance.getPeriodLength();
            cycleLength = RecordCache.instance.getCycleLength();
        }
        PeriodData periodData = UserDataManager.INSTANCE.getTodayPeriodData();

        boolean hasData = true;
        Calendar periodStart = null;
        Calendar periodEnd = null;
        if (periodData != null) {
            periodStart = periodData.getPeriodStart();
            periodEnd = periodData.getPeriodEnd();
            Calendar ovulationStart = periodData.getOvulationStart();
            Calendar ovulationEnd = periodData.getOvulationEnd();
            Calendar ovulationDay = periodData.getOvulationDay();
            // When the fertile window begins before the period start, the window is cut to start
            // at day 1. For example, an offset of -2 with length 10 becomes start 1 and length 8.
            ovulationStartDay = DateFormatter.daysBetween(ovulationStart, periodStart);
            ovulationLength = DateFormatter.daysBetween(ovulationEnd, ovulationStart) + 1;
            if (ovulationStartDay < 0) {
                ovulationLength += ovulationStartDay;
                ovulationStartDay = 1;
            }
            ovulationDayIndex = DateFormatter.daysBetween(ovulationDay, periodStart);
            // The period's own end date overrides the cached periodLength whenever period data
            // exists.
            periodLength = DateFormatter.daysBetween(periodEnd, periodStart) + 1;
        } else {
            ovulationStartDay = 11;
            ovulationLength = 10;
            ovulationDayIndex = 16;
        }
        if (periodLength <= 0) {
            periodLength = 5;
        }
        if (cycleLength <= 0) {
            cycleLength = 28;
        }

        // Without a period start there is nothing to anchor the dial. The stored has-record flag
        // is cleared, and periodStartDate keeps whatever it held before.
        if (periodData == null || periodStart == null) {
            hasData = false;
            Prefs.setHasRecordData(false);
        } else {
            periodStartDate = periodStart.getTime();
            periodEndDate = periodEnd == null ? null : periodEnd.getTime();
        }

        // A zero length or index is replaced by the defaults, even when period data exists.
        if (ovulationLength == 0) {
            ovulationLength = 10;
        }

        if (ovulationDayIndex == 0) {
            ovulationDayIndex = 16;
        }
        return hasData;
    }

    /**
     * Converts day offsets to angles. The ring spans 342 degrees, leaving an 18-degree gap, so
     * with cycleLength 28 each day is 12.21 degrees.
     */
    private void computeAngles() {
        degreesPerDay = 342f / cycleLength;
        periodEndAngle = startAngle + degreesPerDay * periodLength;
        ovulationStartAngle = startAngle + degreesPerDay * ovulationStartDay;
        ovulationEndAngle = startAngle + degreesPerDay * (ovulationStartDay + ovulationLength);
        ovulationDayAngle = startAngle + degreesPerDay * ovulationDayIndex;
        ovulationDayEndAngle = startAngle + degreesPerDay * (ovulationDayIndex + 1);
        // The day count is taken modulo cycleLength + 1. With cycleLength 28, a difference of 9
        // gives day 10, and a difference of 28 wraps to day 0.
        currentCycleDay = (DateFormatter.daysBetween(new Date(), periodStartDate) + 1) % (cycleLength + 1);
        // Day 1 sits at startAngle. Day 10 with cycleLength 28 is -81 + 9 × 12.21 ≈ 28.9, which
        // falls in state 2.
        pointerAngle = startAngle + (currentCycleDay - 1) * degreesPerDay;
    }

    /**
     * The pulse restarts on every resume. If the tips card is due but another card is showing,
     * state 3 is posted again, for example after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        startPinkbirdAnimation();
        if (3 == resolveDisplayState()
                && 3 != AppUtils.unboxOrDefault(AppLiveData.INSTANCE.getHomeCardState().getValue(), 0)) {
            AppLiveData.INSTANCE.getHomeCardState().postValue(3);
        }
    }

    /**
     * The report icon appears only once period records exist. The red dot then follows the
     * observed flag.
     */
    private void updateReportIcon(boolean showRedDot) {
        if (RecordCache.instance.getPeriodRecordsByDay().size() > 0) {
            ivReport.setVisibility(View.VISIBLE);
            if (showRedDot) {
                ivRedDotReport.setVisibility(View.VISIBLE);
            } else {
                ivRedDotReport.setVisibility(View.GONE);
            }
        } else {
            ivReport.setVisibility(View.GONE);
            ivRedDotReport.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the infinite pulse started in onResume, so it does not run while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPinkbirdAnimation();
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tips_ll:
            case R.id.tvMore:
            case R.id.tvTipsContent:
            case R.id.tvTipsTitle:
                // The card views return only while the rating bar covers them. Otherwise execution
                // falls through into the ivPinkBird handling on purpose.
                if (rateMiniBar != null && rateMiniBar.getVisibility() == View.VISIBLE) {
                    return;
                }
            case R.id.ivPinkBird:
                // The action depends on the card last shown: 2 and 3 open tips or feedback, 5
                // opens today's notes, 6 opens the calendar tab. The rate card (4) does nothing
                // here.
                switch (lastTipsState) {
                    case 2:
                    case 3:
                        // In locales without localized tips, the card asks for feedback, so a tap
                        // opens a feedback email instead.
                        if (!isLocaleSupported()) {
                            if (getActivity() != null) {
                                FeedbackHelper.Companion.sendFeedbackEmail(getActivity());
                            }
                            return;
                        }
                        Intent intent = new Intent(getActivity(), TipsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", tipsTitle);
                        bundle.putString("content", tipsContentText);
                        intent.putExtras(bundle);
                        // Request code 1000 makes onActivityResult refresh MainActivity when
                        // TipsActivity returns.
                        startActivityForResult(intent, 1000);
                        StatisAgent.logMessage("home_tips_click_100");
                        AppInitializer.trackEvent(212);
                        AnalyticsLogger.logEvent(getContext(), "TipsCard_Click");
                        break;
                    case 5:
                        if (getActivity() instanceof MainActivity) {
                            // Today's record is made current before the editor opens, so
                            // NotesEditActivity edits that day.
                            UserDataManager.INSTANCE.setCurrentRecord(PeriodRecordPolicy.instance.getRecord(App.today));
                            startActivity(new Intent(App.context, NotesEditActivity.class));
                        }
                        break;
                    case 6:
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).selectCalendarTab();
                        }
                        break;
                }
                break;
            case R.id.ivReport:
                AppLiveData.INSTANCE.getReportDotShown().postValue(false);
                startActivity(new Intent(getContext(), ReportActivity.class));
                AppInitializer.trackEvent(218);
                AnalyticsLogger.logEventWithParam(getActivity(), "Page_Reports_Show", "FromPage", "TabHome");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            AppUtils.refreshMainActivity(getActivity());
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Scales the view between 1 and 1.1 over 500 ms and back, repeating without end. The caller
     * must cancel the returned set.
     */
    public static AnimatorSet createPulseAnimation(View view) {
        ObjectAnimator animx = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.1f).setDuration(500);
        ObjectAnimator animy = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.1f).setDuration(500);

        animx.setRepeatMode(ValueAnimator.REVERSE);
        animy.setRepeatMode(ValueAnimator.REVERSE);

        animx.setRepeatCount(ValueAnimator.INFINITE);
        animy.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet as = new AnimatorSet();
        as.playTogether(animx, animy);
        return as;
    }

    private void startPinkbirdAnimation() {
        if (getActivity() == null) {
            return;
        }
        // The animation is started on the UI thread, as view animations require.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onPause cancels the pulse started here, so repeated resumes do not stack pulses.
                ivPinkbird.clearAnimation();
                pinkbirdAnimation = createPulseAnimation(ivPinkbird);
                pinkbirdAnimation.start();
            }
        });
    }


    /**
     * pinkbirdAnimation is null until the first resume, hence the check.
     */
    private void stopPinkbirdAnimation() {
        ivPinkbird.clearAnimation();
        if (pinkbirdAnimation != null) {
            pinkbirdAnimation.cancel();
        }
    }

    /**
     * Only simplified Chinese and English count as supported. Other locales get the "like app"
     * card and the feedback email instead of tips.
     */
    private boolean isLocaleSupported() {
        return LocaleConfig.isCurrentLang(Locale.SIMPLIFIED_CHINESE) || LocaleConfig.isCurrentLang(Locale.ENGLISH);
    }

    /**
     * Setting both maxLines and lines fixes the text height, so the card does not resize between
     * messages.
     */
    private void setTextLines(TextView view, int lines) {
        view.setMaxLines(lines);
        view.setLines(lines);
    }

    /**
     * Card 5: a cycle explanation with a "record more" link and no title.
     */
    private void showCycleTips() {
        UiUtils.setVisibilityIfNotNull(rateMiniBar, View.GONE);
        UiUtils.setVisibilityIfNotNull(mTipsLl, View.VISIBLE);
        UiUtils.setVisibilityIfNotNull(tvTipsTitle, View.GONE);
        UiUtils.setVisibilityIfNotNull(tvTipsContent, View.VISIBLE);
        UiUtils.setVisibilityIfNotNull(ivPinkbird, View.VISIBLE);
        UiUtils.setVisibilityIfNotNull(tvMore, View.VISIBLE);
        tvMore.setText(R.string.record_more);
        tvTipsContent.setText(R.string.this_is_your_cycle);
        setTextLines(tvTipsContent, 2);
        tvTipsContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Card 6: a no-record prompt whose link leads, through onClick, to the calendar tab.
     */
    private void showNoRecordTips() {
        UiUtils.setVisibilityIfNotNull(mTipsLl, View.VISIBLE);
        UiUtils.setVisibilityIfNotNull(rateMiniBar, View.GONE);
        UiUtils.setVisibilityIfNotNull(ivPinkbird, View.VISIBLE);
        UiUtils.setVisibilityIfNotNull(tvTipsTitle, View.GONE);
        UiUtils.setVisibilityIfNotNull(tvTipsContent, View.VISIBLE);
        UiUtils.setVisibilityIfNotNull(tvMore, View.VISIBLE);
        tvTipsContent.setText(R.string.you_have_no_record);
        tvMore.setText(R.string.text_goto_record);
        tvTipsTitle.setVisibility(View.GONE);
        setTextLines(tvTipsContent, 2);
        tvTipsContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    }

    /**
     * Card 4: shows the rating bar in place of the tips container. Cancel resets the bar on the UI
     * thread, and the positive button asks MainActivity for the rating dialog.
     */
    private void showRateCard() {

        if (rateMiniBar != null) {
            AppInitializer.trackEvent(411);
            UiUtils.setVisibilityIfNotNull(rateMiniBar, View.VISIBLE);
            UiUtils.setVisibilityIfNotNull(mTipsLl, View.GONE);
            rateMiniBar.startClickGuideAnim();
            rateMiniBar.setOnRateClickListener(new RateMiniBar.onRateClickListener() {
                @Override
                public void onCancel() {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rateMiniBar.resetView();
                        }
                    });
                }

                @Override
                public void onRatesClick(int rates) {

                }
            });
            rateMiniBar.setOnPositiveBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showRateDialogDirect();
                    }
                }
            });
        }
    }

    /**
     * Card 2: a single-line question with a trailing arrow icon and no "more" link.
     */
    private void showLikeAppTips() {
        UiUtils.setVisibilityIfNotNull(rateMiniBar, View.GONE);
        UiUtils.setVisibilityIfNotNull(mTipsLl, View.VISIBLE);
        UiUtils.setVisibilityIfNotNull(tvTipsTitle, View.GONE);
        UiUtils.setVisibilityIfNotNull(tvTipsContent, View.VISIBLE);
        UiUtils.setVisibilityIfNotNull(tvMore, View.GONE);
        tvTipsContent.setText(R.string.do_you_like_pb);
        setTextLines(tvTipsContent, 1);
        tvTipsContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_tips_next, 0);
    }

    /**
     * Card 3 shows the title and content that updateTips last stored. It returns early when the
     * views are not bound.
     */
    private void showTipsCard() {
        if (tvTipsTitle == null) {
            return;
        }
        UiUtils.setVisibilityIfNotNull(rateMiniBar, View.GONE);
        UiUtils.setVisibilityIfNotNull(mTipsLl, View.VISIBLE);
        UiUtils.setVisibilityIfNotNull(tvTipsTitle, View.VISIBLE);
        UiUtils.setVisibilityIfNotNull(tvTipsContent, View.VISIBLE);
        UiUtils.setVisibilityIfNotNull(tvMore, View.VISIBLE);
        tvMore.setText(R.string.learn_more);
        tvTipsTitle.setText(tipsTitle);
        tvTipsContent.setText(tipsContentText);
        setTextLines(tvTipsContent, 1);
        // Clearing App.inBackground means that, while a rating prompt is due, the next
        // resolveDisplayState returns 4 instead of 3.
        App.inBackground = false;
        AppInitializer.trackEvent(210);
        tvTipsContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
