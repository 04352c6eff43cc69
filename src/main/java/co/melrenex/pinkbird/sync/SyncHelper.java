/*
 * Pushes locally queued change records to the server and reports the outcome by broadcast.
 * startSync starts DataSyncService, whose worker calls performSync. performSync uses a shared
 * volatile flag to skip overlapping requests, runs pushChangeRecords and broadcasts a result code
 * after each attempt, even one that throws. pushChangeRecords reads every queued record and wraps
 * them with the session through buildPushBean. It then sends them and, when the reply names
 * rejected indexes, deletes the batch and requeues only the rejected rows.
 */
package co.melrenex.pinkbird.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.bean.PushBean;
import co.melrenex.pinkbird.local.model.ChangeRecord;
import co.melrenex.pinkbird.net.ApiClient;
import co.melrenex.pinkbird.net.response.PushResponse;
import co.melrenex.pinkbird.room.AppDatabase;
import co.melrenex.pinkbird.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncHelper {
    /**
     * Set while a push runs. It is cleared in performSync's finally block and again in
     * broadcastSyncResult.
     */
    private static volatile boolean syncing;

    private static void broadcastSyncResult(Context context, int result) {
        Intent intent = new Intent("co.melrenex.pinkbird.ACTION_FINISHED_SYNC");
        // Result codes are 0 for success, 1 for failure, and 2 when the queue is empty or there is
        // no session.
        intent.putExtra("extra_sync_result", result);
        context.sendBroadcast(intent);
        syncing = false;
    }

    /**
     * Any exception from startService is caught and dropped, so callers get no sign that the sync
     * was not started.
     */
    public static void startSync(Context context) {
        try {
            Intent serviceIntent = new Intent(context, DataSyncService.class);
            context.startService(serviceIntent);
        } catch (Exception e) {
        }
    }

    static void performSync(Context context) {
        Log.d("pinkBird::", "onPerformSync() called with: " + "thread = [" + Thread.currentThread() + "]");

        // An overlapping request returns here with no broadcast, so listeners only hear the result
        // of the sync already running.
        if (syncing)
            return;
        syncing = true;
        // reported as failed unless the push completes
        int result = 1;
        try {
            // Any exception from the push, such as an IOException or a bad fail index, leaves
            // result at 1.
            result = pushChangeRecords();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Cleared in finally so a push that throws cannot leave later requests skipped.
            syncing = false;
            broadcastSyncResult(context, result);
        }
    }

    // Returns 0 on success, 1 on failure and 2 when there is nothing to push.
    private static int pushChangeRecords() throws IOException {

        List<ChangeRecord> records = AppDatabase.Companion.getInstance(App.context).changesDao().get();
        // An empty queue ends with 2 and makes no network call.
        if (records.size() == 0) {
            Log.d("pinkBird::", "SyncAdapter.pushChangeItemsToServer sendingQueue empty, cancel sync");
            return 2;
        }

        Log.d("pinkBird::", "SyncAdapter.pushChangeItemsToServer start push change items to server");

        PushBean pushBean = buildPushBean(records);
        // No session also gives 2, and the records stay queued for a later sync.
        if (pushBean == null) {
            Log.d("pinkBird::", "SyncAdapter.pushChangeItemsToServer pushBean null, cancel sync");
            return 2;
        }

        PushResponse response = ApiClient.getInstance().push(pushBean).execute();
        // A null response or a non-zero code falls through to return 1 with the queue untouched.
        if (response != null && response.getCode() == 0) {
            PushResponse.PushData data = response.getData();
            if (data == null) {
                // Success without data returns 0 but deletes nothing, so the same records are
                // pushed again on the next sync.
                return 0;
            }
            if (data.failQueue == null || data.failQueue.size() <= 0) {
                Log.d("pinkBird::", "SyncAdapter.pushChangeItemsToServer, sync success");
                deleteChangeRecords(records);
                return 0;
            }
            List<ChangeRecord> failQueue = new ArrayList<>();
            // Each fail entry is a decimal index into the list just sent: ["0","2"] requeues
            // records.get(0) and records.get(2). A non-numeric or out-of-range entry throws before
            // anything is deleted, so performSync reports 1 and the queue is unchanged.
            for (String p : data.failQueue) {
                failQueue.add(records.get(Integer.valueOf(p)));
            }

            // Deletes the sent records, then reinserts only rejected ones, so accepted changes are
            // not pushed again.
            deleteChangeRecords(records);
            AppDatabase.Companion.getInstance(App.context).changesDao().insertList(failQueue);
            Log.d("pinkBird::", "SyncAdapter.pushChangeItemsToServer, sync failed");
            Log.d("pinkBird::", "sync failQueue: " + Arrays.toString(data.failQueue.toArray()));
        }
        return 1;
    }

    private static PushBean buildPushBean(List<ChangeRecord> records) {
        // When the session comes back empty or null, no bean is built and pushChangeRecords
        // returns 2.
        String session = AppUtils.getSessionOrActivate();
        PushBean pushBean = null;
        if (!TextUtils.isEmpty(session)) {
            pushBean = new PushBean();
            pushBean.setSession(session);
            pushBean.setQueue(records);
        }
        return pushBean;
    }

    /**
     * Drops every queued row unconditionally, unlike deleteChangeRecords, which matches both key
     * and change.
     */
    public static void clearChangeRecords() {
        AppDatabase.Companion.getInstance(App.context).changesDao().deleteAll();
    }

    // Only rows still as they were read are deleted; a change queued or rewritten since stays queued.
    private static void deleteChangeRecords(List<ChangeRecord> records) {
        AppDatabase db = AppDatabase.Companion.getInstance(App.context);
        // The deletes run in one transaction, so a batch's deletes commit together or not at all.
        db.runInTransaction(() -> {
            for (ChangeRecord record : records) {
                db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM changes WHERE key = ? AND change = ?",
                        new Object[]{record.getKey(), record.getChange()});
            }
        });
    }
}
