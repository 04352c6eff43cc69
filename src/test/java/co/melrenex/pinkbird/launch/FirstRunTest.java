/*
 * Walks the first launch end to end: the launcher intent leads to the chooser, then the three-page
 * guide, then activation and the main screen. A second launch is expected to go straight from the
 * splash to main. Each screen is built from the intent its predecessor started, through open and
 * next, which also record controllers in started so closeAll can destroy them. Guide answers are
 * given by synthetic taps on the wheels and on a day cell, after which the test checks the saved
 * profile and period records. Pictures of the guide and the calendar tab are written with
 * Start.save.
 */
package co.melrenex.pinkbird.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.GuideActivity;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.RecoveryActivity;
import co.melrenex.pinkbird.activity.StartChooseActivity;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.start.Start;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.util.Prefs;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewLayout;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First run through the chooser and the guide, then later launches (issue 10). The guide's month pages and the
 * calendar tab are saved as pictures in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest {
    /**
     * Controllers of every activity this test built, in build order; closeAll tears each one down.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void syncIo() {
        // io work runs on the calling thread; work on other threads, as awaited in next, still
        // needs real time.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void closeAll() {
        for (ActivityController<? extends Activity> controller : started) {
            // Pauses, stops and destroys each activity so none stays alive into a later launch.
            controller.pause().stop().destroy();
        }
    }

    /** Opens the activity the intent names and lets its timers run (the splash waits up to 3 s for an ad). */
    private Activity open(Intent intent) throws Exception {
        // Builds whatever class the intent names, so the caller does not need to know it in
        // advance.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // Four seconds of looper time is more than the splash's three-second wait, so its delayed
        // start has fired by the time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return controller.get();
    }

    private Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Work on other threads (the activation call to the stand-in server) takes real time.
        for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        // A null intent after the wait fails here, naming the screen that started nothing.
        assertNotNull("nothing started after " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    private Activity launch() throws Exception {
        return open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** A tap below the wheel's middle row steps it one value up. */
    private static void stepUp(View picker, int times) {
        for (int i = 0; i < times; i++) {
            long t = SystemClock.uptimeMillis();
            float x = picker.getWidth() / 2f;
            // 5/6 of the height is halfway through the lower third, below the middle row.
            float y = picker.getHeight() * 5f / 6;
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // A DOWN and an UP at the same point 50 ms apart count as a tap, not a drag.
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static View page(Activity guide, int index) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so this finds a page the pager has already created; a page not yet created gives null
        // and fails on getView.
        Fragment fragment = ((FragmentActivity) guide).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpGuide + ":" + index);
        return fragment.getView();
    }

    @Test
    public void firstLaunchWalksTheGuideToMainAndLaterLaunchesGoToMain() throws Exception {
        Activity choose = next(launch(), StartChooseActivity.class);
        // A tap just right of the agreement line's middle opens the user agreement.
        View agreement = choose.findViewById(R.id.tvPrivacyAgreement);
        long t = SystemClock.uptimeMillis();
        float x = agreement.getWidth() / 2f + 1;
        // y = 1 keeps the tap on the first line of the text.
        agreement.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        agreement.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals("http://static.app.example/terms_of_use.html",
                shadowOf(choose).getNextStartedActivity().getStringExtra("url"));
        choose.findViewById(R.id.tvGetStartedBtn).performClick();
        Activity guide = next(choose, GuideActivity.class);

        View periodPage = page(guide, 0);
        stepUp(periodPage.findViewById(R.id.npvPicker), 1);
        periodPage.findViewById(R.id.tvNextBtn).performClick();
        // Idles so the pager has moved to the second page before Back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the second page goes back a page, and the guide stays open.
        guide.onBackPressed();
        assertEquals(0, ((ViewPager) guide.findViewById(R.id.vpGuide)).getCurrentItem());
        assertFalse(guide.isFinishing());
        periodPage.findViewById(R.id.tvNextBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View cyclePage = page(guide, 1);
        stepUp(cyclePage.findViewById(R.id.npvPicker), 2);
        cyclePage.findViewById(R.id.tvNextBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -1);
        // The period start is the 10th of last month, which lies in the guide's previous-month
        // view.
        start.set(Calendar.DAY_OF_MONTH, 10);
        CalendarDay startDay = CalendarDay.from(start);
        View startPage = page(guide, 2);
        ViewGroup lastMonth = startPage.findViewById(R.id.mvLast1Month);
        for (int i = 0; i < lastMonth.getChildCount(); i++) {
            // Only the cell whose date equals the chosen day is clicked; no match would leave no
            // start date picked.
            if (((DayViewLayout) lastMonth.getChildAt(i)).getDate().equals(startDay)) {
                lastMonth.getChildAt(i).performClick();
            }
        }
        // Idles two seconds of looper time so posted work has run before the picture is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Start.save(guide.getWindow().getDecorView(), new File(screens(), "guide-period-start.png"));
        startPage.findViewById(R.id.tvNextBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Activity recovery = next(guide, RecoveryActivity.class);
        // The guide is expected to start recovery with this action for a new user.
        assertEquals("first_activate_user", recovery.getIntent().getAction());
        next(recovery, MainActivity.class);
        // A positive user id shows that activation stored an id.
        assertTrue(Prefs.getUserId() > 0);

        UserProfile profile = ProfileRepository.INSTANCE.get();
        // One step up on the period wheel and two on the cycle wheel are expected to give 6 and
        // 30.
        assertEquals(6, (int) profile.getLop());
        assertEquals(30, (int) profile.getLoc());
        Calendar day = startDay.getCalendar();
        // The chosen start day holds the first-day state 11.
        assertEquals(11, (int) RecordsRepository.INSTANCE.get(day.getTimeInMillis()).getState());
        // The period is filled for the six days answered.
        day.add(Calendar.DAY_OF_MONTH, 5);
        assertEquals(13, (int) RecordsRepository.INSTANCE.get(day.getTimeInMillis()).getState());

        // Ends the first session here and empties the list, so the later @After call does not
        // destroy these controllers a second time.
        closeAll();
        started.clear();

        // Every later launch goes from the splash straight to the main screen with its four tabs.
        MainActivity main = (MainActivity) next(launch(), MainActivity.class);
        for (int tab : new int[]{R.id.tabHome, R.id.tabCalendar, R.id.tabReminder, R.id.tabMe}) {
            assertEquals(View.VISIBLE, main.findViewById(tab).getVisibility());
        }
        // Main opens on the first tab, which holds the dashboard view.
        assertEquals(0, ((FragmentTabHost) main.findViewById(R.id.tabHost)).getCurrentTab());
        assertNotNull(main.findViewById(R.id.dvDashBoardView));
        main.findViewById(R.id.tabCalendar).performClick();
        // Idles so the calendar tab has drawn its month before the picture is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Start.save(main.getWindow().getDecorView(), new File(screens(), "calendar-tab.png"));
    }

    private static File screens() {
        // A relative path, so it resolves against the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        return dir;
    }
}
