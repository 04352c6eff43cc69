/*
 * Starts a data sync and shows its outcome. initViews shows the login account, wires the sync
 * button and registers a receiver for the finished-sync broadcast; onDestroy unregisters that
 * receiver. The button stays disabled from the click until a result arrives.
 */
package co.melrenex.pinkbird.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.sync.SyncHelper
import co.melrenex.pinkbird.util.Prefs
import kotlinx.android.synthetic.main.activity_data_sync.*

/**
 * Me -> data sync: shows the account, starts a sync and shows the result SyncHelper broadcasts.
 */
class DataSyncActivity : BaseActivity() {

    private val syncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the extra is read as 1, which showResult reports as failed.
            showResult(intent.getIntExtra("extra_sync_result", 1))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_data_sync

    override fun initViews() {
        toolbarTitleTv.text = getString(R.string.net_data_sync_title)
        val account = Prefs.getLoginAccount()
        tvSyncAccount.text =
                if (TextUtils.isEmpty(account)) getString(R.string.net_not_logged_in) else account
        tvSyncBtn.setOnClickListener {
            it.isEnabled = false
            tvSyncStatus.setText(R.string.net_syncing)
            SyncHelper.startSync(this)
        }
        val filter = IntentFilter("co.melrenex.pinkbird.ACTION_FINISHED_SYNC")
        // Registered in initViews, which runs once per onCreate, and paired with the unregister in
        // onDestroy.
        registerReceiver(syncReceiver, filter)
    }

    override fun onDestroy() {
        unregisterReceiver(syncReceiver)
        super.onDestroy()
    }

    private fun showResult(result: Int) {
        tvSyncBtn.isEnabled = true
        // 0 is done and 2 is nothing to sync; every other code, including the default 1, shows
        // failed.
        tvSyncStatus.setText(when (result) {
            0 -> R.string.net_sync_done
            2 -> R.string.net_sync_nothing
            else -> R.string.net_sync_failed
        })
    }
}
