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
        // Must run first. A LiveData still holding a dropped post would ignore the posts that
        // clearAllData makes.
        deliverDroppedPosts();
        AppUtils.clearAllData();
        SyncHelper.clearChangeRecords();
        // Waits until the cleared profile and records have reached AppLiveData.
        await(() -> AppLiveData.INSTANCE.getProfileData().getValue() == null
                && (AppLiveData.INSTANCE.getRecordsData().getValue() == null
                || AppLiveData.INSTANCE.getRecordsData().getValue().isEmpty()));
        AppUtils.clearAllData();
        // The cache is emptied after the database, so it keeps nothing from earlier tests.
        RecordCache.instance.clearRecords();
    }

    /**
     * Robolectric drops the main looper's queue when a test ends. A LiveData of AppLiveData whose
     * postValue message was dropped keeps its pending value and ignores every later postValue, so
     * it is delivered here, as the looper of a living process would have done.
     */
    public static void deliverDroppedPosts() throws Exception {
        for (Field field : AppLiveData.class.getDeclaredFields()) {
            field.setAccessible(true);
            Object value = field.get(AppLiveData.INSTANCE);
            if (value instanceof LiveData) {
                release((LiveData<?>) value);
            }
        }
    }

    private static void release(LiveData<?> liveData) throws Exception {
        // In LiveData, mPendingData holds a posted value not yet delivered, and it equals NOT_SET
        // when none waits.
        Field pending = LiveData.class.getDeclaredField("mPendingData");
        Field notSet = LiveData.class.getDeclaredField("NOT_SET");
        pending.setAccessible(true);
        notSet.setAccessible(true);
        Object value = pending.get(liveData);
        // A value still waiting after the looper ran for 2 s is one whose delivery was dropped (a
        // busy machine can be slow to post a live one).
        long end = System.currentTimeMillis() + 2000;
        // The loop ends when the value is delivered or replaced, or after 2 s.
        while (value != notSet.get(null) && pending.get(liveData) == value && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The same value is still pending, so its post runnable is run directly. That sets the
        // value and clears the pending slot, and later postValue calls work again.
        if (value != notSet.get(null) && pending.get(liveData) == value) {
            Field post = LiveData.class.getDeclaredField("mPostValueRunnable");
            post.setAccessible(true);
            ((Runnable) post.get(liveData)).run();
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails the test after 20 s instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The pause lets background threads post their results to the main looper.
            Thread.sleep(20);
        }
    }
}
