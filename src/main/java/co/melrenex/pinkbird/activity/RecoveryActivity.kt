/*
 * Runs the action in the intent and then opens the main screen. A database upgrade only reports
 * the stored migration result. Activation calls the server and saves its data. A history merge
 * flushes PullDataHolder to the repositories on a TaskRunner thread. A failed activation or merge
 * shows RecoveryDialog, and a retry from that dialog calls handleAction again, which is why it
 * resets the views first.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.PullDataHolder
import co.melrenex.pinkbird.fragment.RecoveryDialog
import co.melrenex.pinkbird.net.ApiClient
import co.melrenex.pinkbird.net.response.ActivateResponse
import co.melrenex.pinkbird.net.response.ApiCallback
import co.melrenex.pinkbird.room.DBMigrateHelper
import co.melrenex.pinkbird.ui.openMainActivity
import co.melrenex.pinkbird.util.Prefs
import co.melrenex.pinkbird.util.TaskRunner

/**
 * Started by startRecovery with one of three actions, each ending on the main screen:
 * "upgrade_database" tells the result of the old-database migration, "first_activate_user"
 * activates the new user with the server, "historical_data_merge" merges the pulled history into
 * the repositories. When the activation or the merge fails, RecoveryDialog offers a retry
 * (handleAction) or to leave (finish).
 */
class RecoveryActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_recovery

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.visibility = View.GONE
        handleAction()
    }

    fun handleAction() {
        val messageView = findViewById<TextView>(R.id.tvRecoveryMessage)!!
        val progressView = findViewById<View>(R.id.pbRecovery)!!
        val continueButton = findViewById<Button>(R.id.btnRecoveryContinue)!!
        // Resets progress and hides the button, so a retry starts from the same state as the first
        // run.
        progressView.visibility = View.VISIBLE
        continueButton.visibility = View.GONE
        when (intent.action) {
            "upgrade_database" -> {
                // Marks the upgrade screen as shown before the result is read.
                Prefs.setBoolean("key_has_show_database_upgrade", true)
                val upgraded = DBMigrateHelper.hasMigrateSuccess(DBMigrateHelper.MIGRATE_MASTER_DB_BIT2)
                // MainActivity tells a failed upgrade again and offers feedback.
                App.upgradeFailed = !upgraded
                messageView.setText(if (upgraded) R.string.recovery_database_upgraded else R.string.upgrade_failed_please_contact_us)
                progressView.visibility = View.GONE
                continueButton.visibility = View.VISIBLE
                continueButton.setOnClickListener { openMainActivity() }
            }
            "first_activate_user" -> {
                messageView.setText(R.string.recovery_activating)
                activate()
            }
            "historical_data_merge" -> {
                messageView.setText(R.string.recovery_merging)
                mergeHistory()
            }
            else -> openMainActivity()
        }
    }

    private fun activate() {
        ApiClient.getInstance().activate(false, object : ApiCallback<ActivateResponse> {
            override fun onSuccess(response: ActivateResponse) {
                // Activation data is saved before the main screen opens.
                ApiClient.saveActivateData(response.data)
                runOnUiThread { openMainActivity() }
            }

            override fun onError(code: Int, errorMsg: String?) {
                // Errors and network failures both lead to the same retry dialog.
                runOnUiThread { showRecoveryDialog() }
            }

            override fun onFailure() {
                runOnUiThread { showRecoveryDialog() }
            }
        })
    }

    private fun mergeHistory() {
        // Runs on a TaskRunner thread, so every UI step is posted back with runOnUiThread.
        TaskRunner.getInstance().submit {
            try {
                PullDataHolder.flushToRepositories()
                runOnUiThread { openMainActivity() }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread { showRecoveryDialog() }
            }
        }
    }

    private fun showRecoveryDialog() {
        val dialog = RecoveryDialog()
        // The dialog is given this activity so its retry can reach handleAction and finish.
        dialog.setContext(this)
        dialog.show(supportFragmentManager, "recovery")
    }
}
