/*
 * Tests the home dashboard and the cycle report against three recorded periods. Each test inserts
 * an empty profile and the period records through the repositories, then waits for RecordCache to
 * see them before building MainActivity. The first test reads the text drawn by the dashboard view
 * from the ShadowCanvas history, and checks the tip title. The second opens the report from the
 * home screen and collects the bar labels and prediction texts by walking its view tree. Rx io
 * work runs on the calling thread, so repository calls complete before the checks.
 */
package co.melrenex.pinkbird.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.ReportActivity;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.bean.PeriodData;
import co.melrenex.pinkbird.calendar.RecordCache;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.start.StandIns;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home dashboard and cycle report (issue 11). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HomeReportTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void syncIo() {
        // Trampoline runs io-scheduled work on the calling thread, so inserts and loads finish
        // inside the call rather than on a background thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    /**
     * Returns the current moment shifted by offset days, keeping the current time of day.
     */
    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    /** Periods of 4, 6 and 5 days starting 61, 31 and 2 days ago: cycles of 30 and 29 days. */
    private static void recordThreePeriods() throws Exception {
        ProfileRepository.INSTANCE.insert(new UserProfile());
        List<UserRecord> records = new ArrayList<>();
        int[][] periods = {{-61, 4}, {-31, 6}, {-2, 5}};
        for (int[] period : periods) {
            for (int i = 0; i < period[1]; i++) {
                UserRecord record = new UserRecord(day(period[0] + i).getTimeInMillis());
                // The first day of each period gets state 11, the last gets 13, and the days
                // between get 12; a 4-day period becomes 11, 12, 12, 13.
                record.setState(i == 0 ? 11 : i == period[1] - 1 ? 13 : 12);
                records.add(record);
            }
        }
        RecordsRepository.INSTANCE.insertList(records);
        // The cache fills asynchronously, so this idles the main looper and sleeps for up to 100 ×
        // 50 ms = 5 s until records appear; it does not fail if they never do.
        for (int i = 0; i < 100 && !RecordCache.instance.hasRecords(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * A depth-first walk that collects, in child order, the text of each TextView whose id
     * matches; passing View.NO_ID collects the TextViews that have no id.
     */
    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    @Test
    public void homeRingShowsTodaysCycleDayAndState() throws Exception {
        recordThreePeriods();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PeriodData today = UserDataManager.INSTANCE.getTodayPeriodData();
        Calendar now = Calendar.getInstance();
        // The cycle day counts whole days since the period start plus one, so a period that began
        // exactly two days ago gives day 3.
        int cycleDay = (int) ((now.getTimeInMillis() - today.getPeriodStart().getTimeInMillis()) / 86400000L) + 1;
        // Today must still be inside the current period, or the menstruation text checked below
        // would not apply.
        assertTrue(!now.after(today.getPeriodEnd()));

        // Drawing into a bitmap canvas records each drawText call, which the legacy graphics mode
        // set on the class exposes through ShadowCanvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        main.findViewById(R.id.dvDashBoardView).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> ring = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ring.add(drawn.getDrawnTextEvent(i).text.toString());
        }
        assertTrue(ring.toString(), ring.contains(main.getString(R.string.text_menstruation)));
        assertTrue(ring.toString(), ring.contains(main.getString(R.string.text_period_day, cycleDay)));
        String[] titles = main.getResources().getStringArray(R.array.array_tips_memses_title);
        // The tip title index is the cycle day clamped to the last entry of the titles array.
        assertEquals(titles[Math.min(cycleDay, titles.length - 1)],
                ((TextView) main.findViewById(R.id.tvTipsTitle)).getText().toString());
    }

    @Test
    public void reportShowsCycleLengthsAndAverages() throws Exception {
        recordThreePeriods();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ivReport).performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Period lengths come out in recorded order: 4, 6, 5. Cycle lengths are the gaps between
        // starts: 61 - 31 = 30 and 31 - 2 = 29.
        assertEquals(List.of("4", "6", "5"), texts(activity.findViewById(R.id.rvPeriodLength), R.id.tvBar));
        assertEquals(List.of("30", "29"), texts(activity.findViewById(R.id.rvCycleLength), R.id.tvBar));
        List<String> prediction = texts(activity.findViewById(R.id.predictPeriodStateView), View.NO_ID);
        // Averages: (4 + 6 + 5) / 3 = 5, and (30 + 29) / 2 = 29.5, which the report is expected to
        // show as 29.
        assertTrue(prediction.toString(), prediction.contains("5 days"));
        assertTrue(prediction.toString(), prediction.contains("29 days"));
    }
}
