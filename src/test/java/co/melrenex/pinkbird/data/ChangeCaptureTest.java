package co.melrenex.pinkbird.data;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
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
import static org.junit.Assert.assertTrue;

/** Every insert, update and delete of a record, the profile and a reminder is queued in `changes` for the sync. */
@RunWith(RobolectricTestRunner.class)
public class ChangeCaptureTest {

    @Test
    public void writesOfEachTableLeaveAChangeRow() throws Exception {
        AppDatabase db = AppDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        // The capture triggers are created on a background thread after the first open.
        await(() -> {
            try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger' AND name LIKE 'trigger_%'", null)) {
                return c.getCount() > 0;
            }
        });
        SyncHelper.clearChangeRecords();

        long date = 1500000000L;
        UserRecord record = new UserRecord(date);
        RecordsRepository.INSTANCE.insert(record);
        record.setState(11);
        RecordsRepository.INSTANCE.update(record);
        RecordsRepository.INSTANCE.delete(record);

        UserProfile profile = new UserProfile();
        ProfileRepository.INSTANCE.insert(profile);
        profile.setLop(6);
        ProfileRepository.INSTANCE.update(profile);
        ProfileRepository.INSTANCE.delete(profile);

        UserRemind remind = new UserRemind(false, "Pill", "", "0 8 *", 0L, 9);
        RemindsRepository.INSTANCE.insert(remind);
        remind.setEnable(true);
        RemindsRepository.INSTANCE.update(remind);
        RemindsRepository.INSTANCE.delete(remind);

        Set<String> keys = new HashSet<>();
        for (ChangeRecord change : db.changesDao().get()) {
            keys.add(change.getKey());
        }
        String[] expected = {
                "record-1500000000-new-insert", "record-1500000000-state-update", "record-1500000000-old-delete",
                "profile-1-new-insert", "profile-1-lop-update", "profile-1-old-delete",
                "alert-9-new-insert", "alert-9-enable-update", "alert-9-old-delete"};
        for (String key : expected) {
            assertTrue(key + " in " + keys, keys.contains(key));
        }
    }
}
