/*
 * StandIns is started once for the class, and each test starts from an empty app. launch builds
 * RecoveryActivity with the action string as the Intent action. awaitMain then runs the main
 * looper until the activity starts another screen, and checks that this screen is MainActivity.
 * The merge test first sends one record through the sync push endpoint for the current session. It
 * then primes PullDataHolder so the recovery screen finds that record already pulled.
 */
package co.melrenex.pinkbird.backup;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.RecoveryActivity;
import co.melrenex.pinkbird.application.PullDataHolder;
import co.melrenex.pinkbird.data.AppState;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.util.AppUtils;
import co.melrenex.pinkbird.util.Prefs;

import static co.melrenex.pinkbird.data.AppState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35: each action RecoveryActivity is started with does its work and ends on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
    }

    @Before
    public void setUp() throws Exception {
        AppState.clear();
    }

    @Test
    public void upgradeDatabaseSetsItsFlagThenMain() throws Exception {
        // The preference flag is checked before any click, so it must be set while the screen is
        // being set up.
        Activity recovery = launch("upgrade_database");
        assertTrue(Prefs.getBoolean("key_has_show_database_upgrade"));
        recovery.findViewById(R.id.btnRecoveryContinue).performClick();
        awaitMain(recovery);
    }

    @Test
    public void historicalDataMergeStoresPulledRecordsThenMain() throws Exception {
        String session = AppUtils.getSessionOrActivate();
        // Takes the current time in whole seconds, floors it to a multiple of 86400, then goes
        // back 20 days. For example, 2,000,000 s floors to 1,987,200, and minus 1,728,000 gives
        // 259,200. The same number is later used to read the record back.
        long day = System.currentTimeMillis() / 1000 / 86400 * 86400 - 20 * 86400;
        push(session, "{\"target\":\"record\",\"method\":\"add\",\"value\":{\"date\":" + day
                + ",\"state\":11,\"mf\":0,\"mood\":0,\"vd\":0,\"exercise\":0,\"other\":0,\"symptom\":0,"
                + "\"sex\":0,\"drug\":0,\"temp\":0,\"weight\":0,\"note\":\"\",\"timestamp\":" + day + "}}");
        // The holder keeps a pull of an earlier test in this JVM; the main screen reads it afresh.
        PullDataHolder.INSTANCE.getPullDataLiveData$pinkbird().setValue(null);
        // getPullData is called, then polled until its LiveData holds a value, so the pull that
        // includes the pushed record is ready before the recovery screen runs.
        PullDataHolder.INSTANCE.getPullData();
        await(() -> PullDataHolder.INSTANCE.getPullData().getValue() != null);

        Activity recovery = launch("historical_data_merge");
        awaitMain(recovery);
        assertEquals(Integer.valueOf(11), RecordsRepository.INSTANCE.get(day).getState());
    }

    private static Activity launch(String action) {
        Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), RecoveryActivity.class);
        return Robolectric.buildActivity(RecoveryActivity.class, intent).setup().get();
    }

    private static void awaitMain(Activity recovery) throws InterruptedException {
        // A one-element array lets the lambda keep the Intent it found, because a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // Polling stops at the first started activity, so the assertion below requires that first
        // start to be MainActivity.
        await(() -> (started[0] = shadowOf(recovery).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
    }

    /** Stores a change on the server stand-in for the session's user, as another device's sync would. */
    private static void push(String session, String change) throws Exception {
        // The endpoint is the StandIns api base URL with "sync/push" appended.
        HttpURLConnection connection = (HttpURLConnection) new URL(StandIns.api.url() + "sync/push").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The body names the session and holds a queue array with just the one change.
            out.write(("{\"session\":\"" + session + "\",\"queue\":[" + change + "]}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        // A count of exactly 1 also requires that the session had no record row before this push.
        assertEquals(1, StandIns.api.rowCount(session, "record"));
        connection.disconnect();
    }
}
