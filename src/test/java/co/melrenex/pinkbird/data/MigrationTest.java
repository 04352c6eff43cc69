/*
 * Builds a version-1 database file by hand in a separate folder, with the old tables and one
 * record and one profile row. It then opens that file through AppDatabase's own getInstance, so
 * the app's migrations and open callback run on it. The holder's cached instance is swapped out by
 * reflection for this open and put back afterwards. check() then reads the migrated values and the
 * schema version, and confirms that reminder LiveData still works on the opened database.
 */
package co.melrenex.pinkbird.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import co.melrenex.pinkbird.base.SingletonHolder;
import co.melrenex.pinkbird.local.model.UserRemind;
import co.melrenex.pinkbird.room.AppDatabase;

import static co.melrenex.pinkbird.data.AppState.await;
import static org.junit.Assert.assertEquals;

/** A database left at version 1 by an old install is upgraded through V2 to V3 when the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Test
    public void versionOneDatabaseIsMigratedOnOpen() throws Exception {
        // The folder sits in the app's data directory, next to the cache folder, apart from the
        // database the other tests use.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "old-install");
        dir.mkdirs();
        File file = new File(dir, "pinkbird-room.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `changes` (`key` TEXT NOT NULL, `change` TEXT NOT NULL, PRIMARY KEY(`key`))");
        old.execSQL("CREATE TABLE `record` (`date` INTEGER NOT NULL, `state` INTEGER, `mf` INTEGER, `mood` INTEGER, "
                + "`symptom` INTEGER, `sex` INTEGER, `drug` INTEGER, `timestamp` INTEGER, PRIMARY KEY(`date`))");
        old.execSQL("CREATE TABLE `alert` (`enable` INTEGER, `title` TEXT, `content` TEXT, `time` TEXT, "
                + "`timestamp` INTEGER, `uid` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        old.execSQL("CREATE TABLE `profile` (`uid` INTEGER NOT NULL, `lop` INTEGER, `loc` INTEGER, `auto_end` INTEGER, "
                + "`zone` INTEGER, `step` INTEGER, `icon` TEXT, `nickname` TEXT, `birth` INTEGER, `height` INTEGER, "
                + "`email` TEXT, `phone` TEXT, `token` TEXT, `timestamp` INTEGER, `editVisibility` INTEGER, PRIMARY KEY(`uid`))");
        // Old flag values: state 1, mf 8, mood 16, sex 4; check() expects 11, 16, 32 and 8 after
        // migrating.
        old.execSQL("INSERT INTO record (date, state, mf, mood, symptom, sex, drug, timestamp) VALUES (1500000000, 1, 8, 16, 0, 4, 0, 0)");
        // editVisibility starts at 0, so any bits check() finds set were added by the migrations.
        old.execSQL("INSERT INTO profile (uid, lop, loc, editVisibility) VALUES (1, 5, 28, 0)");
        // This stamps the file's user_version as 1; the opener compares it with version 3 to
        // choose which migrations to run.
        old.setVersion(1);
        old.close();

        // The old install's settings database is attached on every open as well.
        File settings = RuntimeEnvironment.getApplication().getDatabasePath("pinkbird.db");
        settings.getParentFile().mkdirs();
        SQLiteDatabase.openOrCreateDatabase(settings, null).close();

        // The app's own builder (its migrations and open callback) opens the file, here under the old install's folder.
        Context oldInstall = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getDatabasePath(String name) {
                return new File(dir, name);
            }
        };
        // SingletonHolder keeps the database in a private "instance" field; clearing it makes
        // getInstance build a new database on the wrapped context.
        Field instance = SingletonHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object current = instance.get(AppDatabase.Companion);
        instance.set(AppDatabase.Companion, null);
        AppDatabase db = AppDatabase.Companion.getInstance(oldInstall);
        try {
            check(db);
        } finally {
            // The test database is closed before the earlier instance is put back, so later code
            // in this JVM gets the instance it had before.
            db.close();
            instance.set(AppDatabase.Companion, current);
        }
    }

    private static void check(AppDatabase db) throws Exception {
        // temp, weight, note, vd, exercise and other are not in the version-1 record table, so
        // this query only works if the migrations added them.
        try (Cursor c = db.query("SELECT state, mf, mood, sex, temp, weight, note, vd, exercise, other FROM record", null)) {
            c.moveToFirst();
            // Flags are doubled: mf 8→16, mood 16→32, sex 4→8; state 1 becomes 11.
            assertEquals(11, c.getInt(0));
            assertEquals(16, c.getInt(1));
            assertEquals(32, c.getInt(2));
            assertEquals(8, c.getInt(3));
            // The added columns read 0, 0.0 or an empty note for the old row.
            assertEquals(0f, c.getFloat(4), 0f);
            assertEquals(0f, c.getFloat(5), 0f);
            assertEquals("", c.getString(6));
            assertEquals(0, c.getInt(7) + c.getInt(8) + c.getInt(9));
        }
        // 0x700 is 0x100 | 0x200 | 0x400; all three bits must be set on a profile that held 0
        // before.
        assertEquals(0x700, db.profileDao().get().getEditVisibility() & 0x700);
        assertEquals(3, db.getOpenHelper().getReadableDatabase().getVersion());

        // After those attaches a reminder is still stored and its observers hear of it.
        List<List<UserRemind>> seen = new ArrayList<>();
        // Every list the LiveData emits is kept; the first one comes from the first query, before
        // the insert.
        db.remindsDao().getLiveData().observeForever(seen::add);
        await(() -> !seen.isEmpty());
        db.remindsDao().insert(new UserRemind(true, "Pill", "", "0 8 *", 0L, 4));
        // The migrated file had no alert rows, so the newest list must hold just the reminder
        // inserted here.
        await(() -> seen.get(seen.size() - 1).size() == 1);
    }
}
