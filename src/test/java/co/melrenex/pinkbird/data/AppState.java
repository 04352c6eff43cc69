package co.melrenex.pinkbird.data;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.calendar.RecordCache;
import co.melrenex.pinkbird.sync.SyncHelper;
import co.melrenex.pinkbird.util.AppUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's database and objects (AppLiveData, RecordCache) live as long as the JVM, across tests;
 * this brings them back to an empty app between tests.
 */
public final class AppState {

    private AppState() {
    }

    /** Removes the data of earlier tests: no profile, records, reminders or pending changes. */
    public static void clear() throws Exception {
        release(AppLiveData.INSTANCE.getProfileData());
        release(AppLiveData.INSTANCE.getRecordsData());
        release(AppLiveData.INSTANCE.getRemindsData());
        AppUtils.clearAllData();
        SyncHelper.clearChangeRecords();
        await(() -> AppLiveData.INSTANCE.getProfileData().getValue() == null
                && (AppLiveData.INSTANCE.getRecordsData().getValue() == null
                || AppLiveData.INSTANCE.getRecordsData().getValue().isEmpty()));
        AppUtils.clearAllData();
        RecordCache.instance.clearRecords();
    }

    /**
     * A value posted to the main looper when an earlier test ended was dropped with that looper's
     * queue; LiveData then waits for it forever. Deliver it now.
     */
    private static void release(LiveData<?> liveData) throws Exception {
        Field pending = LiveData.class.getDeclaredField("mPendingData");
        Field notSet = LiveData.class.getDeclaredField("NOT_SET");
        pending.setAccessible(true);
        notSet.setAccessible(true);
        Object value = pending.get(liveData);
        // A value still waiting after the looper ran for 2 s is one whose delivery was dropped (a
        // busy machine can be slow to post a live one).
        long end = System.currentTimeMillis() + 2000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (value != notSet.get(null) && pending.get(liveData) == value && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        if (value != notSet.get(null) && pending.get(liveData) == value) {
            Field post = LiveData.class.getDeclaredField("mPostValueRunnable");
            post.setAccessible(true);
            ((Runnable) post.get(liveData)).run();
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
