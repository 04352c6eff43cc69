/*
 * Robolectric tests that run the app's server jobs from its screens against the API server in
 * StandIns. They cover anonymous activation, pushing queued record changes, the data sync screen,
 * login on a second install, a refused login, and relogin after the session is lost. Each test
 * starts from Installs.wipe. DataSyncService runs only when a test calls
 * Installs.runStartedSyncService, which takes the service intent the app asked Android to start.
 * Pushed data is checked by the row count the server holds for the current session, and queued
 * changes by the size of the changes table.
 */
package co.melrenex.pinkbird.sync;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.DataSyncActivity;
import co.melrenex.pinkbird.activity.LoginActivity;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.MoodsEditActivity;
import co.melrenex.pinkbird.activity.ReLoginActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.calendar.RecordCache;
import co.melrenex.pinkbird.local.model.ChangeRecord;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.AppDatabase;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.util.Prefs;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: the app's server jobs, run from their screens against the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void newInstall() throws Exception {
        Installs.wipe();
    }

    /** Main screen back from the background with no session: the device activates anonymously. */
    @Test
    public void anonymousActivationStoresSession() throws Exception {
        // Stopping and then resuming the main screen sends it to the background and back, which is
        // when a device without a session is expected to activate.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        main.start().resume();
        // Activation counts as done once a non-empty session is stored. A positive user id and a
        // cleared relogin flag must come with it.
        Installs.waitFor("a session", () -> !TextUtils.isEmpty(Prefs.getPkSession()));
        assertTrue(Prefs.getUserId() > 0);
        assertFalse(Prefs.isNeedRelogin());
    }

    /** A mood ticked for today; leaving the app pushes it and empties the change queue. */
    @Test
    public void editedRecordIsPushedWhenAppGoesToBackground() throws Exception {
        // Today's record is made current, so the mood tick below edits today.
        UserDataManager.INSTANCE.setCurrentRecord(PeriodRecordPolicy.instance.getRecord(App.today));
        ActivityController<MoodsEditActivity> moods = Robolectric.buildActivity(MoodsEditActivity.class).setup();
        RecyclerView list = moods.get().findViewById(R.id.rvEditListView);
        // Tapping the row at index 1 ticks a mood. The wait confirms that at least one change
        // entry was queued.
        list.getChildAt(1).performClick();
        Installs.waitFor("the mood stored", () -> Installs.pendingChanges() > 0);

        // Leaving the app asks Android to start the sync service, which the helper then runs by
        // hand. Afterwards the queue must be empty and the server must hold exactly one record
        // row.
        moods.pause().stop();
        Installs.runStartedSyncService();

        assertEquals(0, Installs.pendingChanges());
        assertEquals(1, StandIns.api.rowCount(Prefs.getPkSession(), "record"));
    }

    /** A change made while a push is on its way is not in it, and stays queued for the next push. */
    @Test
    public void changeMadeDuringPushStaysQueued() throws Exception {
        // One change is queued first so the push has something to send.
        RecordsRepository.INSTANCE.insertOrUpdate(periodStart(3));
        Installs.waitFor("the change queued", () -> Installs.pendingChanges() > 0);
        // Built now, but stored only while the push is held up.
        UserRecord late = periodStart(2);
        // performSync runs on its own thread so the test thread can hold the server's lock and
        // insert during the push.
        Thread push = new Thread(() -> SyncHelper.performSync(App.context));
        // The stand-in answers no request while its lock is held.
        synchronized (StandIns.api) {
            push.start();
            // The log line shows that the push has already read the queue, so the insert that
            // follows cannot be part of it.
            Installs.waitFor("the queue read", () -> ShadowLog.getLogsForTag("pinkBird::").stream()
                    .anyMatch(log -> log.msg.contains("start push change items")));
            RecordsRepository.INSTANCE.insertOrUpdate(late);
        }
        // join waits for the push to finish once the synchronized block releases the lock.
        push.join();

        // Only the first record may reach the server, and the late insert's key, record- plus its
        // date plus -new-insert, must still be in the changes table. The key set is used as the
        // failure message.
        Set<String> keys = new HashSet<>();
        for (ChangeRecord change : AppDatabase.Companion.getInstance(App.context).changesDao().get()) {
            keys.add(change.getKey());
        }
        assertEquals(1, StandIns.api.rowCount(Prefs.getPkSession(), "record"));
        assertTrue(keys.toString(), keys.contains("record-" + late.getDate() + "-new-insert"));
    }

    /** Me -> data sync -> Sync: the queued change is pushed and the screen shows the result SyncHelper broadcasts. */
    @Test
    public void dataSyncScreenPushesAndShowsTheResult() throws Exception {
        RecordsRepository.INSTANCE.insertOrUpdate(periodStart(3));
        Installs.waitFor("the change queued", () -> Installs.pendingChanges() > 0);
        // The tab extra 3 opens the main screen on the tab that holds tvDataSync.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", 3)).setup().get();
        Installs.idle();
        main.findViewById(R.id.tvDataSync).performClick();
        // The tap only records the started intent, and DataSyncActivity is then built from that
        // same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DataSyncActivity.class.getName(), intent.getComponent().getClassName());
        DataSyncActivity sync = Robolectric.buildActivity(DataSyncActivity.class, intent).setup().get();

        // The button starts the service, which is run here. idle then lets the screen handle the
        // result so its status text can be read.
        sync.findViewById(R.id.tvSyncBtn).performClick();
        Installs.runStartedSyncService();
        Installs.idle();

        assertEquals(sync.getString(R.string.net_sync_done),
                ((TextView) sync.findViewById(R.id.tvSyncStatus)).getText().toString());
        assertEquals(0, Installs.pendingChanges());
        assertEquals(1, StandIns.api.rowCount(Prefs.getPkSession(), "record"));
    }

    /** First install pushes; the second install logs in with an account bound to that data. */
    @Test
    public void loginOnSecondInstallPullsRecordsIntoCalendar() throws Exception {
        UserRecord record = periodStart(5);
        RecordsRepository.INSTANCE.insertOrUpdate(record);
        // This push calls performSync directly instead of going through the service.
        SyncHelper.performSync(App.context);
        // The account is bound to the session used by the push, and wipe then leaves the record
        // only on the server.
        StandIns.api.addAccount("second@example.com", "secret", Prefs.getPkSession());
        Installs.wipe();

        LoginActivity login = Installs.logIn("second@example.com", "secret");
        Installs.waitFor("the main screen", () -> shadowOf(login).getNextStartedActivity() != null);

        // Five days back, matching periodStart(5). The pulled record must keep state 11.
        CalendarDay day = CalendarDay.from(System.currentTimeMillis() - 5 * 86400000L);
        Installs.waitFor("the record in the calendar", () -> RecordCache.instance.getRecord(day) != null);
        assertEquals(11, (int) RecordCache.instance.getRecord(day).getState());
        assertEquals("second@example.com", Prefs.getLoginAccount());
        assertTrue(Prefs.getLoginType() > 0);
    }

    /** A wrong password is refused and the screen shows ErrorMessages' text for the code. */
    @Test
    public void refusedLoginShowsErrorText() throws Exception {
        // Added with no session. Only the password matters for this check.
        StandIns.api.addAccount("refused@example.com", "right", null);
        LoginActivity login = Installs.logIn("refused@example.com", "wrong");
        TextView error = login.findViewById(R.id.tvLoginError);
        Installs.waitFor("the error text", () -> error.getText().length() > 0);

        assertEquals(login.getString(R.string.wrong_password), error.getText().toString());
        // A refused login must leave the session empty.
        assertTrue(TextUtils.isEmpty(Prefs.getPkSession()));
    }

    /** A logged-in user whose session is gone is sent to ReLoginActivity and logs in again. */
    @Test
    public void reloginAfterSessionDropped() throws Exception {
        StandIns.api.addAccount("again@example.com", "pw", null);
        // What LoginActivity stores, with the session since dropped.
        Prefs.setLoginType(1);
        Prefs.setLoginAccount("again@example.com");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Installs.idle();
        // Activities started during setup are dropped, so the next one read is the one caused by
        // the return from the background.
        shadowOf(main.get()).clearNextStartedActivities();
        main.pause().stop();
        main.start().resume();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ReLoginActivity.class.getName(), next.getComponent().getClassName());

        ReLoginActivity relogin = Robolectric.buildActivity(ReLoginActivity.class, next).setup().get();
        // The stored account must already be filled in on the relogin screen, so only the password
        // is typed.
        assertEquals("again@example.com", ((TextView) relogin.findViewById(R.id.etAccount)).getText().toString());
        ((TextView) relogin.findViewById(R.id.etPassword)).setText("pw");
        relogin.findViewById(R.id.tvLoginBtn).performClick();
        Installs.waitFor("a new session", () -> !TextUtils.isEmpty(Prefs.getPkSession()));
        assertFalse(Prefs.isNeedRelogin());
        Installs.waitFor("the main screen", () -> shadowOf(relogin).getNextStartedActivity() != null);
    }

    /**
     * Dates the record daysAgo days before now, with state 11. For example, 3 gives now minus
     * 259200000 ms. The long literal keeps the product in long arithmetic.
     */
    private static UserRecord periodStart(int daysAgo) {
        UserRecord record = new UserRecord(System.currentTimeMillis() - daysAgo * 86400000L);
        record.setState(11);
        return record;
    }
}
