/*
 * setUp empties the app and runs a first splash launch, then picks a period start ten days back.
 * Each test calls writeDataAndGoToBackground to mark a five-day period and insert one reminder. It
 * waits until the records, the reminders LiveData and the change log all show them, then starts
 * and stops a single StartChooseActivity so a snapshot file appears. The tests then wipe the data,
 * sometimes alter the data or the file first, and call launchSplash to see what the new launch
 * restores.
 */
package co.melrenex.pinkbird.backup;

import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import co.melrenex.pinkbird.activity.SplashActivity;
import co.melrenex.pinkbird.activity.StartChooseActivity;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.application.ForegroundTracker;
import co.melrenex.pinkbird.data.AppState;
import co.melrenex.pinkbird.local.model.UserRemind;
import co.melrenex.pinkbird.room.AppDatabase;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.room.RemindsRepository;
import co.melrenex.pinkbird.util.AppUtils;
import co.melrenex.pinkbird.util.DateUtil;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;

import static co.melrenex.pinkbird.data.AppState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28: the snapshot written when the app goes to the background is restored by the next launch
 * after the data is lost; a snapshot whose MD5 no longer matches its data is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private CalendarDay start;

    @Before
    public void setUp() throws Exception {
        AppState.clear();
        // First launch: the splash goes to the chooser and stores the launch time.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Ten days back puts all five period days, start through start+4, six or more days before
        // today.
        start = DateUtil.addDays(CalendarDay.today(), -10);
    }

    @Test
    public void snapshotWrittenInBackgroundIsRestoredOnNextLaunch() throws Exception {
        writeDataAndGoToBackground();
        AppUtils.clearAllData();
        // Zero here means the clear really emptied the table, so the later count of 5 can only
        // come from the snapshot.
        assertEquals(0, RecordsRepository.INSTANCE.getRecordsCount());

        launchSplash();
        assertEquals(5, RecordsRepository.INSTANCE.getRecordsCount());
        // The restore keeps each day's state and not just the count: 11 on the first period day
        // and 13 on the fifth.
        assertEquals(Integer.valueOf(11), RecordsRepository.INSTANCE.get(start.getDate().getTime()).getState());
        assertEquals(Integer.valueOf(13),
                RecordsRepository.INSTANCE.get(DateUtil.addDays(start, 4).getDate().getTime()).getState());
        List<UserRemind> reminds = RemindsRepository.INSTANCE.get();
        assertEquals(1, reminds.size());
        // This is the time string of the Pill reminder inserted before the snapshot was written.
        assertEquals("30 8 *", reminds.get(0).getTime());
    }

    /** A reminder set after the data was lost gives way to the snapshot's reminders, as the records do. */
    @Test
    public void snapshotReplacesRemindersSetSince() throws Exception {
        writeDataAndGoToBackground();
        AppUtils.clearAllData();
        RemindsRepository.INSTANCE.insert(new UserRemind(true, "Water", "", "0 10 *", 0L, 4));

        launchSplash();
        assertEquals(5, RecordsRepository.INSTANCE.getRecordsCount());
        List<UserRemind> reminds = RemindsRepository.INSTANCE.get();
        assertEquals(1, reminds.size());
        // The one reminder left has uid 2, the last argument given to the snapshot's Pill
        // reminder, and not 4 as given to the Water one.
        assertEquals(2, reminds.get(0).getUid());
    }

    @Test
    public void tamperedSnapshotIsRefused() throws Exception {
        File snapshot = writeDataAndGoToBackground();
        // The file is a JSON object whose "data" field holds the payload in Base64. The payload is
        // decoded, and the end day's state is turned from 13 into 12.
        JsonObject outer = new JsonParser().parse(new String(Files.readAllBytes(snapshot.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String inner = new String(Base64.decode(outer.get("data").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
        outer.addProperty("data", Base64.encodeToString(inner.replace("\"state\":13", "\"state\":12")
                .getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        // The rest of the outer object is written back as it was, so the payload no longer agrees
        // with what was stored beside it.
        Files.write(snapshot.toPath(), outer.toString().getBytes(StandardCharsets.UTF_8));
        AppUtils.clearAllData();

        launchSplash();
        // Refusal means nothing at all is restored, neither the records nor the reminders.
        assertEquals(0, RecordsRepository.INSTANCE.getRecordsCount());
        assertTrue(RemindsRepository.INSTANCE.get().isEmpty());
    }

    /** Marks a five-day period and adds a reminder, then the last screen stops. Returns the snapshot. */
    private File writeDataAndGoToBackground() throws Exception {
        PeriodRecordPolicy.instance.markPeriod(start, PeriodRecordPolicy.instance.getRecord(start));
        RemindsRepository.INSTANCE.insert(new UserRemind(true, "Pill", "", "30 8 *", 0L, 2));
        // The writes finish asynchronously. The snapshot is taken only after all three are
        // visible: 5 records, one reminder in the LiveData and a non-empty change log.
        await(() -> RecordsRepository.INSTANCE.getRecordsCount() == 5
                && AppLiveData.INSTANCE.getRemindsData().getValue() != null
                && AppLiveData.INSTANCE.getRemindsData().getValue().size() == 1
                && !AppDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).changesDao().get().isEmpty());

        File snapshot = snapshotFile();
        // Any earlier snapshot is removed, so the size check below can only pass on a file written
        // by this stop.
        snapshot.delete();
        // Screens started before (the first splash, earlier tests in this JVM) were never stopped.
        Field started = ForegroundTracker.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        started.setInt(null, 0);
        ActivityController<StartChooseActivity> screen = Robolectric.buildActivity(StartChooseActivity.class).setup();
        screen.pause().stop();
        // More than 10 bytes shows that a snapshot with content was written.
        assertTrue(snapshot.length() > 10);
        return snapshot;
    }

    /** The next launch: the splash checks for lost records once it has started. */
    private void launchSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Running the main looper lets the tasks the splash posted during setup finish before the
        // test asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the external files dir copy when external storage reports MEDIA_MOUNTED, and the
     * internal files dir copy otherwise. Both use the same relative path.
     */
    private static File snapshotFile() {
        File external = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File internal = new File(RuntimeEnvironment.getApplication().getFilesDir(), "backup/data-snapshot.pinkbirddata");
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
                ? new File(external, "backup/data-snapshot.pinkbirddata") : internal;
    }
}
