package co.melrenex.pinkbird.sync;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.LoginActivity;
import co.melrenex.pinkbird.activity.StartChooseActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.application.ForegroundTracker;
import co.melrenex.pinkbird.data.AppState;
import co.melrenex.pinkbird.room.AppDatabase;
import co.melrenex.pinkbird.util.AppUtils;
import co.melrenex.pinkbird.util.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the server and storage jobs. The app keeps its database, preferences and
 * caches in process-wide singletons that outlive one test, so each test starts from wipe(): the
 * state of a new install (no data, no session, no login).
 */
public final class Installs {

    private Installs() {
    }

    public static void wipe() throws Exception {
        // Runs posts left from the previous test before the data is cleared, not after.
        idle();
        AppState.deliverDroppedPosts();
        AppUtils.clearAllData();
        SyncHelper.clearChangeRecords();
        Prefs.setPkSession("");
        Prefs.setUserId(0);
        Prefs.setRefreshToken("");
        Prefs.setLoginType(0);
        Prefs.setLoginAccount("");
        Prefs.setNeedRelogin(false);
        // Static flags on App that would carry over between tests.
        App.historicalMergePending = false;
        App.Companion.setWasBackgrounded(false);
        // Activities earlier tests started were never stopped; a new process counts from zero.
        Field started = ForegroundTracker.class.getDeclaredField("startedCount");
        // Private static field, so set by reflection.
        started.setAccessible(true);
        started.setInt(null, 0);
        // Runs whatever the clearing posted before the test starts.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (background threads finish on their own). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Up to 300 tries with 20 ms sleeps, about 6 s in all.
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return;
            }
            idle();
            Thread.sleep(20);
        }
        // One last check after the loop, so a late success still passes and a failure names what
        // was awaited.
        assertTrue("timed out waiting for " + what, condition.call());
    }

    public static int pendingChanges() {
        return AppDatabase.Companion.getInstance(App.context).changesDao().get().size();
    }

    /** Runs the DataSyncService that the app asked Android to start, as Android would. */
    public static void runStartedSyncService() throws Exception {
        Intent intent;
        do {
            // Other services the app started are skipped; a null intent means DataSyncService was
            // never started.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertTrue("no DataSyncService started", intent != null);
        } while (!DataSyncService.class.getName().equals(intent.getComponent().getClassName()));
        // onHandleIntent is called on the test thread, so the sync has finished when this returns.
        Robolectric.buildIntentService(DataSyncService.class, intent).create().get().onHandleIntent(intent);
    }

    /** StartChoose -> Restore -> LoginActivity; types the account and taps log in. */
    public static LoginActivity logIn(String account, String password) throws Exception {
        StartChooseActivity choose = Robolectric.buildActivity(StartChooseActivity.class).setup().get();
        choose.findViewById(R.id.tvRestoreBtn).performClick();
        Intent intent = shadowOf(choose).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        ((EditText) login.findViewById(R.id.etAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.tvLoginBtn).performClick();
        // Returns right after the tap; the login answer arrives later, so callers wait for it.
        return login;
    }
}
