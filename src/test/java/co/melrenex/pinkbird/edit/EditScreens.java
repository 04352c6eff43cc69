package co.melrenex.pinkbird.edit;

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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.view.NumberPickerView;
import co.melrenex.pinkbird.viewmodel.PeriodStore;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

/**
 * Editing a day's record (J14-J18): the set-up and steps the editor tests share. Each test is a class of its own so
 * that it runs in a fresh JVM (the app keeps singletons), and each waits in real time for work on other threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class EditScreens {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once per class, before any test's setUp.
        StandIns.start();
    }

    @Before
    public void setUp() throws Exception {
        // Rx io work runs inline on the calling thread, so saves finish before the next step.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        PeriodStore.isShowing = true;
        // A period length no earlier test used tells this test's profile from the last one.
        UserProfile profile = new UserProfile();
        // tests counts setUps in this JVM; the first gets 3, so each test waits for its own
        // profile, not an earlier one.
        profile.setLop(3 + tests++);
        ProfileRepository.INSTANCE.insert(profile);
        until(() -> isLoaded(profile.getLop()));
    }

    private static int tests;

    /** Whether the app has read a profile with this period length. */
    public static boolean isLoaded(int periodLength) {
        // Null until the app has read any profile.
        UserProfile profile = AppLiveData.INSTANCE.getProfileData().getValue();
        return profile != null && profile.getLop() == periodLength;
    }

    @After
    public void tearDown() {
        // Puts Rx's own schedulers back after the override in setUp.
        RxJavaPlugins.reset();
    }

    public static void idle() {
        // One second of looper time, not real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Runs the main looper until the condition holds (one that throws counts as not yet), for up to 10 s of real
     * time: Room's LiveData and other work run on real threads, which take real time on a busy machine.
     */
    public static void until(BooleanSupplier condition) {
        // nanoTime is used because it only moves forward; 10_000_000_000 ns is 10 s.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            // Each round idles the looper for 20 ms of its time, then sleeps 20 ms of real time
            // for other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // not there yet
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static CalendarDay daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return CalendarDay.from(c);
    }

    public static UserRecord stored(CalendarDay day) {
        // Records are looked up by the millisecond value of the day's calendar.
        return RecordsRepository.INSTANCE.get(day.getCalendar().getTimeInMillis());
    }

    /** The editor for a day, as the Records tab opens it for the day picked in the calendar. */
    static ActivityController<NotesEditActivity> openEditor(CalendarDay day) {
        // The editor shows the record set here, not one from its intent.
        UserDataManager.INSTANCE.setCurrentRecord(PeriodRecordPolicy.instance.getRecord(day));
        ActivityController<NotesEditActivity> editor = Robolectric.buildActivity(NotesEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotesEditActivity.class)).setup();
        until(() -> row(editor.get(), "Edit options") != null);
        return editor;
    }

    /** The editor's row whose title is the given text. */
    static View row(Activity editor, String title) {
        // Only laid-out children are searched; the h2000dp screen leaves room for every row.
        RecyclerView rows = editor.findViewById(R.id.rvEditViews);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tvEditItemName);
            if (name != null && title.equals(name.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // Null while the row is not laid out, which until() callers wait on.
        return null;
    }

    /** Taps the item named so in a grid or chip list. */
    public static void tapItem(ViewGroup list, String name) {
        // Waits for the items to be bound before searching them.
        until(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.tvEditItemName)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** Follows the intent the activity started last. */
    static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The next started activity must be the expected class, or the test fails here.
        assertEquals(to.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(to, intent).setup().get();
        idle();
        return next;
    }

    static void collect(View view, List<NumberPickerView> out) {
        if (view instanceof NumberPickerView) {
            out.add((NumberPickerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown text views count, so hidden labels never match.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
