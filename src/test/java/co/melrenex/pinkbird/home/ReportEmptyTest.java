/*
 * Tests the report screen with no records. Its record button is expected to start MainActivity
 * with the int extra "tab" set to 1, and a MainActivity built from that intent is expected to open
 * on tab 1.
 */
package co.melrenex.pinkbird.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.ReportActivity;
import co.melrenex.pinkbird.start.StandIns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The report with nothing recorded (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class ReportEmptyTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void emptyReportButtonOpensCalendarTab() {
        // No periods are inserted here, so the report builds in its empty state.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        report.findViewById(R.id.tvRecordBtn).performClick();
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so an intent without the extra fails this check.
        assertEquals(1, next.getIntExtra("tab", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(1, ((FragmentTabHost) main.findViewById(R.id.tabHost)).getCurrentTab());
    }
}
