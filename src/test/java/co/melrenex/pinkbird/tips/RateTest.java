/*
 * Robolectric tests for the rate dialog reached from tvRateForUs on the main screen's tab 3. Five
 * stars must start a view intent for the app's market page. Two stars followed by the other action
 * must start a chooser around a send-mail intent that attaches diagnostics by content URI. Each
 * test clears AppState and opens the dialog again. idle advances the main looper's clock by one
 * second, so posts delayed up to that long also run.
 */
package co.melrenex.pinkbird.tips;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.data.AppState;
import co.melrenex.pinkbird.start.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rate dialog opened from the Me tab (issue 17, J31). */
@RunWith(RobolectricTestRunner.class)
public class RateTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    /**
     * Set by openRateDialog and read by nextStarted, so the dialog has to be opened first.
     */
    private MainActivity activity;

    @Before
    public void clearData() throws Exception {
        AppState.clear();
    }

    private Dialog openRateDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 3);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        // Drains the intents the main screen started on its own, so the next one read belongs to
        // the dialog.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the main screen opened by itself
        }
        activity.findViewById(R.id.tvRateForUs).performClick();
        idle();
        // The dialog is taken as the latest one shown through the dialog shadow.
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The dialog may start its intent from the activity or from the application context, so
        // the activity is checked first, then the application.
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        Dialog dialog = openRateDialog();
        dialog.findViewById(R.id.star5_iv).performClick();
        idle();
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=co.melrenex.pinkbird", market.getDataString());
    }

    @Test
    public void twoStarsOfferTheFeedbackEmail() {
        Dialog dialog = openRateDialog();
        dialog.findViewById(R.id.star2_iv).performClick();
        idle();
        dialog.findViewById(R.id.other_action_tv).performClick();
        idle();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits in the chooser as EXTRA_INTENT, and its recipient list must hold
        // exactly one address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The diagnostics go with it through a content URI that the mail app can read.
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attached.getScheme());
        // Querying the attached uri must return a first row whose display name is
        // additionalInfo.pbData.
        try (Cursor file = activity.getContentResolver().query(attached, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("additionalInfo.pbData", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }
}
