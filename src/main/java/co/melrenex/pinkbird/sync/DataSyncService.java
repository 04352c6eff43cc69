/*
 * Runs each start request on the service's worker thread by handing it to SyncHelper.performSync;
 * the intent's contents are ignored.
 */
package co.melrenex.pinkbird.sync;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

public class DataSyncService extends IntentService {

    public DataSyncService() {
        super("data-Sync-service");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        SyncHelper.performSync(this);
    }
}
