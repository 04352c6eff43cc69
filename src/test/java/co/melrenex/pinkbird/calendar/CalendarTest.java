/*
 * setUp makes RxJava's io work run on the calling thread, empties the records table and
 * RecordCache, and sets PeriodStore.isShowing. tearDown undoes the scheduler and flag changes. The
 * static helpers drive the Records tab like a user. openRecords stores a profile and opens Main on
 * tab 1. tap steps the month with the arrow buttons, then sends a touch to the grid cell it
 * computes for the day. markYes taps a day and answers yes. storedState and plus read and compute
 * days for the assertions. The tests mark periods and check stored day states, the next predicted
 * start, the day summary, and which guide screens get started.
 */
package co.melrenex.pinkbird.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.SafeFragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.LocaleConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.CalendarPeriodGuideActivity;
import co.melrenex.pinkbird.activity.CalendarViewCycleActivity;
import co.melrenex.pinkbird.activity.GlossaryExplainActivity;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.util.DateFormatter;
import co.melrenex.pinkbird.util.NoteCache;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.util.Prefs;
import co.melrenex.pinkbird.viewmodel.PeriodStore;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static co.melrenex.pinkbird.edit.EditScreens.daysAgo;
import static co.melrenex.pinkbird.edit.EditScreens.isLoaded;
import static co.melrenex.pinkbird.edit.EditScreens.texts;
import static co.melrenex.pinkbird.edit.EditScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Records tab (J12, J13): marking a period, the day summary and the guides. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void setUp() {
        // On the trampoline scheduler, work subscribed on io runs at once on the current thread,
        // so database writes are finished before the test idles or asserts.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The database and the record cache are process-wide singletons that outlive a test.
        RecordsRepository.INSTANCE.deleteAll();
        RecordCache.instance.clearRecords();
        // The quick log is not part of these jobs.
        PeriodStore.isShowing = true;
    }

    @After
    public void tearDown() {
        // Restores the default scheduler handlers for later test classes in the same JVM. The
        // static isShowing flag is put back for the same reason.
        RxJavaPlugins.reset();
        PeriodStore.isShowing = false;
    }

    static void idle(int seconds) {
        // idleFor moves the looper clock forward by that many seconds and runs the tasks that fall
        // due. idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Main opened on the Records tab for a user whose profile says the given period length. */
    static MainActivity openRecords(int periodLength) {
        UserProfile profile = new UserProfile();
        profile.setLop(periodLength);
        ProfileRepository.INSTANCE.insert(profile);
        // Main is built only after isLoaded holds for this length, so the screen opens with this
        // profile in place.
        until(() -> isLoaded(periodLength));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(1);
        return main;
    }

    /** Shows the day's month with the arrows and taps the day's cell in the month grid. */
    static void tap(MainActivity main, CalendarDay day) {
        CompactCalendarView view = main.findViewById(R.id.calendarView);
        // At most 24 arrow clicks are made, which bounds the loop. months is the signed distance.
        // For example, shown month 2 and a target one year earlier in month 10 gives -12 + 10 - 2
        // = -4, that is, four clicks on the previous-month arrow.
        for (int i = 0; i < 24; i++) {
            CalendarDay shown = CalendarDay.from(view.getCurrentSelectDay());
            int months = (day.getYear() - shown.getYear()) * 12 + day.getMonth() - shown.getMonth();
            if (months == 0) {
                break;
            }
            main.findViewById(months < 0 ? R.id.ibtnPrevMonth : R.id.ibtnNextMonth).performClick();
            idle(0);
        }
        Calendar first = (Calendar) day.getCalendar().clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfWeek = Calendar.getInstance(LocaleConfig.getAppLocale()).getFirstDayOfWeek();
        // The cell is the month's first weekday offset from the locale's first day of week, plus
        // day - 1. The +7 keeps the modulo non-negative. Example: the 1st is a Wednesday (4) and
        // weeks start on Sunday (1), so (4 - 1 + 7) % 7 = 3; day 10 then gives cell 12.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7 + day.getDay() - 1;
        // The top 28 sp of the view are treated as a header row above a grid of seven columns and
        // six rows.
        float header = 28 * view.getResources().getDisplayMetrics().scaledDensity;
        float x = (cell % 7 + 0.5f) * view.getWidth() / 7f;
        // The touch lands at the centre of column cell % 7 and row cell / 7. Cell 12 gives x = 5.5
        // * width / 7 and y = header + 1.5 * (height - header) / 6.
        float y = header + (cell / 7 + 0.5f) * (view.getHeight() - header) / 6f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart and sharing down time t, form a single
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
        // This confirms the touch reached the intended cell and did not hit a neighbouring day.
        assertEquals(day, CalendarDay.from(view.getCurrentSelectDay()));
    }

    /** Taps a day and answers "yes" to the period question shown under the calendar. */
    static void markYes(MainActivity main, CalendarDay day) {
        tap(main, day);
        main.findViewById(R.id.radio_button_yes).performClick();
        idle(2);
    }

    static int storedState(CalendarDay day) {
        UserRecord record = RecordsRepository.INSTANCE.get(day.getCalendar().getTimeInMillis());
        // 0 stands for "no record stored", which the expected arrays use for days outside a
        // period.
        return record == null ? 0 : record.getState();
    }

    static CalendarDay plus(CalendarDay day, int days) {
        // Works on a clone, so adding days leaves the caller's CalendarDay unchanged.
        Calendar c = (Calendar) day.getCalendar().clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        return CalendarDay.from(c);
    }

    @Test
    public void startAndEndFourDaysLaterMakeFivePeriodDaysAndMoveThePrediction() throws Exception {
        MainActivity main = openRecords(7);
        // A period 50 days back gives a first predicted start, to compare against once the new
        // period is marked.
        markYes(main, daysAgo(50));
        CalendarDay before = CalendarDay.from(UserDataManager.INSTANCE.getPeriodStartCalendar());

        CalendarDay start = daysAgo(20);
        markYes(main, start);
        tap(main, plus(start, 4));
        // Tapping a day inside a running period asks whether the period ends, not whether it
        // starts.
        assertEquals("Period ends", ((TextView) main.findViewById(R.id.textview_menses)).getText().toString());
        main.findViewById(R.id.radio_button_yes).performClick();
        idle(2);

        // The stored states are 11 on the start day, 12 on the three middle days, 13 on the end
        // day, and 0 on the two days after.
        int[] expected = {11, 12, 12, 12, 13, 0, 0};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("day " + i, expected[i], storedState(plus(start, i)));
        }
        CalendarDay after = CalendarDay.from(UserDataManager.INSTANCE.getPeriodStartCalendar());
        assertNotEquals(before, after);
        // The new prediction is the new start plus RecordCache's cycle length.
        assertEquals(plus(start, RecordCache.instance.getCycleLength()), after);
    }

    /** Today, then a day with the same answer: the answer tapped there shows checked. */
    @Test
    public void answerTappedOnTheNextDayShowsChecked() throws Exception {
        MainActivity main = openRecords(5);
        tap(main, daysAgo(3));
        main.findViewById(R.id.radio_button_no).performClick();
        idle(1);
        assertTrue(((RadioButton) main.findViewById(R.id.radio_button_no)).isChecked());
    }

    @Test
    public void daySummaryListsMoodAndNoteAndOpensTheEditorOnThatDay() throws Exception {
        CalendarDay day = daysAgo(3);
        UserRecord record = PeriodRecordPolicy.instance.getRecord(day);
        record.setMood(64);
        record.setNote(NoteCache.saveNote("", "Slept badly", record.getDate()));
        // The record goes into both UserDataManager and the database before Main opens, so the
        // summary can show it on the first tap.
        UserDataManager.INSTANCE.saveRecord(day, record);
        RecordsRepository.INSTANCE.insertOrUpdate(record);
        MainActivity main = openRecords(5);

        tap(main, day);
        View summary = main.findViewById(R.id.calendarEditItemsContainer);
        List<String> shown = texts(summary);
        // "Happy" is the text the summary shows for mood value 64.
        assertTrue(shown.toString(), shown.contains("Happy"));
        assertTrue(shown.toString(), shown.contains("Slept badly"));
        // A refresh rebinds the rows; the mood row (the last) keeps one spacing between its icons.
        RecyclerView rows = summary.findViewById(R.id.rvEditViews);
        rows.getAdapter().notifyDataSetChanged();
        idle(1);
        RecyclerView moodIcons = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.egView);
        assertEquals(1, moodIcons.getItemDecorationCount());

        View row = summary.findViewById(R.id.rvEditViews);
        ((ViewGroup) row).getChildAt(1).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        while (editor != null && !editor.getComponent().getClassName().equals(NotesEditActivity.class.getName())) {
            editor = shadowOf(main).getNextStartedActivity();
        }
        Activity edit = Robolectric.buildActivity(NotesEditActivity.class, editor).setup().get();
        // The editor's title is the formatted date of the tapped day, which shows the editor
        // opened on that day.
        assertEquals(DateFormatter.format(day.getCalendar()),
                ((TextView) edit.findViewById(R.id.toolbarTitleTv)).getText().toString());
    }

    @Test
    public void guides() throws Exception {
        MainActivity main = openRecords(5);
        // Opening Main already starts the period guide for a result, before anything is tapped.
        Intent guide = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CalendarPeriodGuideActivity.class.getName(), guide.getComponent().getClassName());
        Activity guideScreen = Robolectric.buildActivity(CalendarPeriodGuideActivity.class, guide).setup().get();
        assertTrue(Prefs.getBoolean("key_has_show_period_start_guide"));
        guideScreen.findViewById(R.id.tvNextBtn).performClick();
        assertTrue(guideScreen.isFinishing());
        // In Spanish the guide plays the Spanish animation.
        LocaleConfig.setAppLocale(LocaleConfig.SPANISH);
        Activity spanish = Robolectric.buildActivity(CalendarPeriodGuideActivity.class).setup().get();
        Prefs.setAppLang("");
        assertEquals("lottie_period_es",
                ((LottieAnimationView) spanish.findViewById(R.id.lavCalendarPeriodGuideView)).getImageAssetsFolder());

        main.findViewById(R.id.llDescContainer).performClick();
        Intent glossary = shadowOf(main).getNextStartedActivity();
        assertEquals(GlossaryExplainActivity.class.getName(), glossary.getComponent().getClassName());
        Robolectric.buildActivity(GlossaryExplainActivity.class, glossary).setup();

        markYes(main, daysAgo(2));
        // Marking a period here starts the view-cycle screen.
        Intent viewCycle = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarViewCycleActivity.class.getName(), viewCycle.getComponent().getClassName());
        Activity coach = Robolectric.buildActivity(CalendarViewCycleActivity.class, viewCycle).setup().get();
        coach.findViewById(R.id.tvViewCycle).performClick();
        idle(1);
        assertTrue(coach.isFinishing());
        // After "view cycle" is tapped, the home card state is 5 and the tab host is back on tab
        // 0, the first tab.
        assertEquals(5, (int) AppLiveData.INSTANCE.getHomeCardState().getValue());
        assertEquals(0, ((SafeFragmentTabHost) main.findViewById(R.id.tabHost)).getCurrentTab());

        // Returns to the Records tab.
        main.findViewById(R.id.tabCalendar).performClick();
        idle(1);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Earlier starts; only a new one matters below.
        }
        markYes(main, daysAgo(40));
        // A second marking starts no screen at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
