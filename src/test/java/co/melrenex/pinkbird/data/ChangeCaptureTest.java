/*
 * Tests that inserts, updates and deletes on the app's Room database leave rows in the `changes`
 * table, keyed "table-id-part-kind", and that a ModificationTracker tells observers of each table
 * about such rows. The capture triggers are made on another thread, so every test first waits for
 * them, either inline or through database(). The first two tests read the queued rows back through
 * changesDao. The last two make tables of their own and a second tracker over them, created
 * through reflection by tracker(). They then watch the triggers come and go in sqlite_master with
 * hasTrigger().
 */
package co.melrenex.pinkbird.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.ModificationTracker;
import android.database.Cursor;
import android.support.annotation.NonNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import co.melrenex.pinkbird.local.model.ChangeRecord;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.local.model.UserRemind;
import co.melrenex.pinkbird.room.AppDatabase;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.room.RemindsRepository;
import co.melrenex.pinkbird.sync.SyncHelper;

import static co.melrenex.pinkbird.data.AppState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every insert, update and delete of a record, the profile and a reminder is queued in `changes` for the sync. */
@RunWith(RobolectricTestRunner.class)
public class ChangeCaptureTest {

    @Test
    public void writesOfEachTableLeaveAChangeRow() throws Exception {
        // The database comes from the app's singleton holder, so tests run in one JVM share it and
        // the rows they write.
        AppDatabase db = AppDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        // The capture triggers are created on a background thread after the first open.
        await(() -> {
            // In LIKE the underscore matches any one character, so this counts every trigger whose
            // name is "trigger" plus at least one more character; one such trigger is enough to go
            // on.
            try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger' AND name LIKE 'trigger_%'", null)) {
                return c.getCount() > 0;
            }
        });
        // Empties the queue before the writes; the checks only ask that keys are present, but this
        // keeps the key set in a failure message down to this test's writes.
        SyncHelper.clearChangeRecords();

        // The record's date is its primary key, and that value is the id part of its keys, as in
        // "record-1500000000-state-update".
        long date = 1500000000L;
        UserRecord record = new UserRecord(date);
        RecordsRepository.INSTANCE.insert(record);
        // Only state changes, so this update is expected to queue a key for that one column,
        // "record-1500000000-state-update".
        record.setState(11);
        RecordsRepository.INSTANCE.update(record);
        RecordsRepository.INSTANCE.delete(record);

        // The expected keys use 1 for the profile, so a new UserProfile is stored under uid 1.
        UserProfile profile = new UserProfile();
        ProfileRepository.INSTANCE.insert(profile);
        profile.setLop(6);
        ProfileRepository.INSTANCE.update(profile);
        ProfileRepository.INSTANCE.delete(profile);

        // The last argument, 9, is the reminder's uid, and its keys are expected under the table
        // name "alert".
        UserRemind remind = new UserRemind(false, "Pill", "", "0 8 *", 0L, 9);
        RemindsRepository.INSTANCE.insert(remind);
        remind.setEnable(true);
        RemindsRepository.INSTANCE.update(remind);
        RemindsRepository.INSTANCE.delete(remind);

        Set<String> keys = new HashSet<>();
        for (ChangeRecord change : db.changesDao().get()) {
            keys.add(change.getKey());
        }
        // Per table: "new-insert" for the inserted row, "<column>-update" for the one changed
        // column, and "old-delete" for the removed row.
        String[] expected = {
                "record-1500000000-new-insert", "record-1500000000-state-update", "record-1500000000-old-delete",
                "profile-1-new-insert", "profile-1-lop-update", "profile-1-old-delete",
                "alert-9-new-insert", "alert-9-enable-update", "alert-9-old-delete"};
        for (String key : expected) {
            assertTrue(key + " in " + keys, keys.contains(key));
        }
    }

    /** A value set from or to NULL is a change too, and quotes or a NULL value still give a JSON record. */
    @Test
    public void nullsAndQuotedTextGiveJsonChanges() throws Exception {
        AppDatabase db = database();
        // A title with double quotes and a NULL content check that the trigger still builds valid
        // JSON from such values.
        UserRemind remind = new UserRemind(false, "Take \"vitamin D\"", null, "0 8 *", 0L, 7);
        RemindsRepository.INSTANCE.insert(remind);
        remind.setContent("after lunch");
        RemindsRepository.INSTANCE.update(remind);
        remind.setTitle(null);
        RemindsRepository.INSTANCE.update(remind);

        // Each row's `change` text must parse as a JSON object; a parse failure throws and fails
        // the test.
        Map<String, JSONObject> changes = new HashMap<>();
        for (ChangeRecord change : db.changesDao().get()) {
            changes.put(change.getKey(), new JSONObject(change.getChange()));
        }
        // The insert's JSON holds the whole new row under "value", while a column update holds
        // only that column's new value under "value".
        JSONObject added = changes.get("alert-7-new-insert").getJSONObject("value");
        assertEquals("Take \"vitamin D\"", added.getString("title"));
        assertTrue(added.isNull("content"));
        assertEquals("after lunch", changes.get("alert-7-content-update").getString("value"));
        // In org.json, isNull is true for a JSON null and for a missing "value" alike.
        assertTrue(changes.get("alert-7-title-update").isNull("value"));
    }

    /** Observers of one table still hear of its changes after the last observer of another table goes. */
    @Test
    public void removingOneTablesObserverKeepsOthersNotified() throws Exception {
        AppDatabase db = database();
        // Both tables are made straight on the writable database, outside Room's schema; the
        // tracker knows them only by the names passed to tracker().
        db.getOpenHelper().getWritableDatabase().execSQL("CREATE TABLE cycle (id INTEGER PRIMARY KEY, length INTEGER, timestamp INTEGER)");
        db.getOpenHelper().getWritableDatabase().execSQL("CREATE TABLE symptom (id INTEGER PRIMARY KEY, name TEXT, timestamp INTEGER)");
        ModificationTracker tracker = tracker(db, "cycle", "symptom");
        // The set is filled from onInvalidated and read by the test thread, so it is wrapped as
        // synchronized.
        Set<String> seen = Collections.synchronizedSet(new HashSet<>());
        // Each observer listens on one key pattern that names its table and has a star for each of
        // the other three parts of a key.
        ModificationTracker.Observer cycles = observer("cycle-*-*-*", seen);
        tracker.addObserver(cycles);
        tracker.addObserver(observer("symptom-*-*-*", seen));
        // Adding a table's first observer makes its triggers on another thread, so both must exist
        // before one observer is removed.
        await(() -> hasTrigger(db, "trigger_cycle_new_INSERT") && hasTrigger(db, "trigger_symptom_new_INSERT"));
        // Removing cycle's only observer drops cycle's triggers; the wait makes sure that is done
        // before the symptom insert.
        tracker.removeObserver(cycles);
        await(() -> !hasTrigger(db, "trigger_cycle_new_INSERT"));

        // The insert goes past Room, so refreshVersionsAsync is what makes the tracker look at the
        // queued rows and call the symptom observer.
        db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO symptom (id, name) VALUES (1, 'cramps')");
        tracker.refreshVersionsAsync();
        await(() -> seen.contains("symptom-1-new-insert"));
    }

    /** A table whose name begins another's, and a table without a timestamp column, are tracked too. */
    @Test
    public void tablesWithSharedPrefixOrNoTimestampAreTracked() throws Exception {
        AppDatabase db = database();
        // "pill" is a prefix of "pillbox", and pillbox has no timestamp column; both must still
        // get their own triggers.
        db.getOpenHelper().getWritableDatabase().execSQL("CREATE TABLE pill (id INTEGER PRIMARY KEY, name TEXT, timestamp INTEGER)");
        db.getOpenHelper().getWritableDatabase().execSQL("CREATE TABLE pillbox (id INTEGER PRIMARY KEY, name TEXT)");
        // This row is inserted before any observer exists, so only the later update is expected in
        // the queue.
        db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO pillbox (id, name) VALUES (1, 'morning')");
        ModificationTracker tracker = tracker(db, "pill", "pillbox");
        tracker.addObserver(observer("pillbox-*-*-*", new HashSet<>()));
        // The trigger name has the form trigger_<table>_<column>_<KIND>; its presence shows
        // pillbox's name column is watched.
        await(() -> hasTrigger(db, "trigger_pillbox_name_UPDATE"));

        // No refresh is needed here, because the trigger writes to `changes` within this UPDATE,
        // and the test reads that table directly.
        db.getOpenHelper().getWritableDatabase().execSQL("UPDATE pillbox SET name = 'evening' WHERE id = 1");
        Set<String> keys = new HashSet<>();
        for (ChangeRecord change : db.changesDao().get()) {
            keys.add(change.getKey());
        }
        assertTrue(keys.toString(), keys.contains("pillbox-1-name-update"));
    }

    /**
     * The record table's insert trigger stands as the sign that the background trigger set-up has
     * run.
     */
    private static AppDatabase database() throws Exception {
        AppDatabase db = AppDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        // The capture triggers are created on a background thread after the first open.
        await(() -> hasTrigger(db, "trigger_record_new_INSERT"));
        return db;
    }

    /** A second tracker on the app's database, over tables that the test creates. */
    private static ModificationTracker tracker(AppDatabase db, String... tables) throws Exception {
        // "changes" is the table the triggers write into; the varargs are the only tables this
        // tracker watches.
        ModificationTracker tracker = new ModificationTracker(db, "changes", tables);
        // internalInit is not public, so it is looked up and called by reflection with the
        // writable database the tracker is to work on.
        Method init = ModificationTracker.class.getDeclaredMethod("internalInit", SupportSQLiteDatabase.class);
        init.setAccessible(true);
        init.invoke(tracker, db.getOpenHelper().getWritableDatabase());
        return tracker;
    }

    private static ModificationTracker.Observer observer(String pattern, Set<String> seen) {
        return new ModificationTracker.Observer(new String[]{pattern}) {
            @Override
            public void onInvalidated(@NonNull Set<String> changeIds) {
                // The change ids passed in are queue keys such as "symptom-1-new-insert".
                seen.addAll(changeIds);
            }
        };
    }

    private static boolean hasTrigger(AppDatabase db, String name) {
        // The exact trigger name is bound as a query argument, so no LIKE wildcards apply.
        try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger' AND name = ?", new Object[]{name})) {
            return c.getCount() > 0;
        }
    }
}
