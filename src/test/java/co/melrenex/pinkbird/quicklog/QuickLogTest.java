/*
 * Launches MainActivity as a returning user whose period began eight days ago and checks that it
 * opens PeriodNoteEditActivity by itself once, then logs a mood today and a symptom yesterday in
 * it. Done must store both days and Cancel neither. setUp empties the records and the record cache
 * and routes RxJava's io scheduler onto the trampoline, so io work finishes on the calling thread
 * before the asserts; tearDown resets the plugins and the static PeriodStore.isShowing flag. Days
 * and stored records are read through EditScreens helpers.
 */
package co.melrenex.pinkbird.quicklog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.PeriodNoteEditActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.calendar.RecordCache;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.viewmodel.PeriodStore;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static co.melrenex.pinkbird.edit.EditScreens.daysAgo;
import static co.melrenex.pinkbird.edit.EditScreens.idle;
import static co.melrenex.pinkbird.edit.EditScreens.stored;
import static co.melrenex.pinkbird.edit.EditScreens.tapItem;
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
        // Trampoline makes any work scheduled on Schedulers.io run on the current thread, so it
        // has finished when the call returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // reset removes the io handler so it does not carry into other test classes in this JVM.
        RxJavaPlugins.reset();
        // isShowing is static and outlives the test; openQuickLog also clears it, but resetting
        // here keeps other classes from inheriting it.
        PeriodStore.isShowing = false;
    }

    /**
     * A later launch of a user whose period began 8 days ago (today calls for moods): Main opens
     * the quick log by itself; a second resume does not open it again.
     */
    static Activity openQuickLog() {
        ProfileRepository.INSTANCE.insert(new UserProfile());
        // Marks a period beginning eight days back using that day's existing record; with this
        // history today's grid offers moods, as moodTodaySymptomYesterday expects.
        PeriodRecordPolicy.instance.markPeriod(daysAgo(8), PeriodRecordPolicy.instance.getRecord(daysAgo(8)));
        // A new process: not the first launch, the quick log not yet shown.
        App.isFirstLaunch = false;
        PeriodStore.isShowing = false;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        idle();
        // The quick log must be started by MainActivity with no click from the test.
        Intent quickLog = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PeriodNoteEditActivity.class.getName(), quickLog.getComponent().getClassName());
        // A pause and resume of the same instance must not start it again, so the next started
        // activity is null.
        main.pause().resume();
        idle();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        Activity log = Robolectric.buildActivity(PeriodNoteEditActivity.class, quickLog).setup().get();
        idle();
        return log;
    }

    /**
     * Finds a top-bar button by its visible text rather than by id, and idles after the click so
     * the close or save can finish.
     */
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
        // Today's grid holds "Happy"; tapItem selects it in the recycler view.
        tapItem(log.findViewById(R.id.recyclerView), "Happy");
        View previousDay = log.findViewById(R.id.iv_previous_day);
        // The previous-day arrow must be shown for the log to move back to yesterday.
        assertEquals(View.VISIBLE, previousDay.getVisibility());
        previousDay.performClick();
        idle();
        // After moving back a day the grid holds symptoms, so "Cramps" is tapped there.
        tapItem(log.findViewById(R.id.recyclerView), "Cramps");
    }

    @Test
    public void closeSavesEveryVisitedDay() {
        Activity log = openQuickLog();
        moodTodaySymptomYesterday(log);
        click(log, "Done");

        assertTrue(log.isFinishing());
        // Today's record holds the value in its mood field and yesterday's in its symptom field,
        // so the first day's choice was kept when the log moved back.
        assertEquals(64, (int) stored(daysAgo(0)).getMood());
        assertEquals(64, (int) stored(daysAgo(1)).getSymptom());
    }

    @Test
    public void cancelSavesNothing() {
        Activity log = openQuickLog();
        moodTodaySymptomYesterday(log);
        click(log, "Cancel");

        assertTrue(log.isFinishing());
        // stored returns null when no record exists for the day, so Cancel left neither day
        // written.
        assertNull(stored(daysAgo(0)));
        assertNull(stored(daysAgo(1)));
    }
}
