package co.melrenex.pinkbird.quicklog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.PeriodNoteEditActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.calendar.RecordCache;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.viewmodel.PeriodStore;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily quick log (J20) that MainActivity opens once per app start. */
@RunWith(RobolectricTestRunner.class)
public class QuickLogTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void setUp() {
        // The database and the record cache are process-wide singletons that outlive a test.
        RecordsRepository.INSTANCE.deleteAll();
        RecordCache.instance.clearRecords();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        PeriodStore.isShowing = false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static CalendarDay daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return CalendarDay.from(c);
    }

    static UserRecord stored(CalendarDay day) {
        return RecordsRepository.INSTANCE.get(day.getCalendar().getTimeInMillis());
    }

    /**
     * A later launch of a user whose period began 8 days ago (today calls for moods): Main opens
     * the quick log by itself; a second resume does not open it again.
     */
    static Activity openQuickLog() {
        ProfileRepository.INSTANCE.insert(new UserProfile());
        PeriodRecordPolicy.instance.markPeriod(daysAgo(8), PeriodRecordPolicy.instance.getRecord(daysAgo(8)));
        // A new process: not the first launch, the quick log not yet shown.
        App.isFirstLaunch = false;
        PeriodStore.isShowing = false;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        idle();
        Intent quickLog = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PeriodNoteEditActivity.class.getName(), quickLog.getComponent().getClassName());
        main.pause().resume();
        idle();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        Activity log = Robolectric.buildActivity(PeriodNoteEditActivity.class, quickLog).setup().get();
        idle();
        return log;
    }

    static void tap(Activity log, String name) {
        RecyclerView grid = log.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.tvEditItemName)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    static void click(Activity log, String text) {
        ViewGroup top = log.findViewById(R.id.rl_top_bar);
        for (int i = 0; i < top.getChildCount(); i++) {
            View v = top.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Today (far from the next period) the grid holds moods; any other day it holds symptoms. */
    static void moodTodaySymptomYesterday(Activity log) {
        tap(log, "Happy");
        View previousDay = log.findViewById(R.id.iv_previous_day);
        assertEquals(View.VISIBLE, previousDay.getVisibility());
        previousDay.performClick();
        idle();
        tap(log, "Cramps");
    }

    @Test
    public void closeSavesEveryVisitedDay() {
        Activity log = openQuickLog();
        moodTodaySymptomYesterday(log);
        click(log, "Done");

        assertTrue(log.isFinishing());
        assertEquals(64, (int) stored(daysAgo(0)).getMood());
        assertEquals(64, (int) stored(daysAgo(1)).getSymptom());
    }

    @Test
    public void cancelSavesNothing() {
        Activity log = openQuickLog();
        moodTodaySymptomYesterday(log);
        click(log, "Cancel");

        assertTrue(log.isFinishing());
        assertNull(stored(daysAgo(0)));
        assertNull(stored(daysAgo(1)));
    }
}
