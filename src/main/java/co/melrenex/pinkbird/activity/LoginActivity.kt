/*
 * Logs in with account and password, then pulls the account's data before opening the main screen.
 * login stores the session in Prefs and hands the token to UserDataManager.requestPull, with this
 * activity reporting progress. PullCallback puts the pulled data in PullDataHolder, raises
 * App.historicalMergePending and opens the main screen. Every failure path goes through showError,
 * which re-enables the form. fillAccount is open so subclasses can change how the account field is
 * filled.
 */
package co.melrenex.pinkbird.activity

import android.view.View
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.PullDataHolder
import co.melrenex.pinkbird.application.UserDataManager
import co.melrenex.pinkbird.net.ApiClient
import co.melrenex.pinkbird.net.ApiService
import co.melrenex.pinkbird.net.response.ApiCallback
import co.melrenex.pinkbird.net.response.DeviceAccountsResponse
import co.melrenex.pinkbird.net.response.PullResponse
import co.melrenex.pinkbird.ui.openMainActivity
import co.melrenex.pinkbird.util.Prefs
import kotlinx.android.synthetic.main.activity_login.*

/**
 * Restores an account: logs in with e-mail and password, stores the login, pulls the account's
 * data and opens the main screen. A refused login shows the server code's message.
 */
open class LoginActivity : BaseActivity(), UserDataManager.ProgressListener {

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initViews() {
        toolbarTitleTv.text = getString(R.string.net_login_title)
        tvLoginBtn.setOnClickListener { login() }
        fillAccount()
    }

    /**
     * Offers the first account bound to this device.
     */
    open fun fillAccount() {
        // Errors and failures are ignored here; the field simply stays as it is.
        ApiClient.getInstance().deviceAccounts(object : ApiCallback<DeviceAccountsResponse> {
            override fun onSuccess(response: DeviceAccountsResponse) {
                val account = response.data?.firstOrNull()?.account
                // Only an empty field is filled, so text the user typed before the reply arrives
                // is kept.
                if (account != null && etAccount.text.isEmpty()) {
                    etAccount.setText(account)
                }
            }

            override fun onError(code: Int, errorMsg: String?) {
            }

            override fun onFailure() {
            }
        })
    }

    private fun login() {
        // Only the account is trimmed; the password is sent exactly as typed.
        val account = etAccount.text.toString().trim()
        val password = etPassword.text.toString()
        showBusy(true)
        ApiClient.getInstance().login(account, password, object : ApiCallback<ApiService.LoginResponse> {
            override fun onSuccess(response: ApiService.LoginResponse) {
                // A success without data is handled like a network failure, so the user sees the
                // no-connection message.
                val data = response.data ?: return onFailure()
                Prefs.setUserId(data.id)
                Prefs.setPkSession(data.loginToken)
                Prefs.setLoginType(1)
                Prefs.setLoginAccount(account)
                // All login fields are stored before the pull starts, so the session token is
                // already saved when requestPull runs.
                Prefs.setNeedRelogin(false)
                UserDataManager.requestPull(data.loginToken, PullCallback(), this@LoginActivity)
            }

            override fun onError(code: Int, errorMsg: String?) {
                showError(errorMsg ?: getString(R.string.net_login_failed))
            }

            override fun onFailure() {
                showError(getString(R.string.net_no_connection))
            }
        })
    }

    override fun onProgress(progress: Int) {
        // Progress is posted to the UI thread because the listener can be called from any thread.
        runOnUiThread { pbLogin.progress = progress }
    }

    private fun showBusy(busy: Boolean) {
        tvLoginBtn.isEnabled = !busy
        pbLogin.visibility = if (busy) View.VISIBLE else View.GONE
        // Each change of state hides the previous error.
        tvLoginError.visibility = View.GONE
    }

    private fun showError(message: String) {
        // Posted to the UI thread so network callbacks can call it from any thread; it also ends
        // the busy state.
        runOnUiThread {
            showBusy(false)
            tvLoginError.apply {
                text = message
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * The pulled data is already stored; it also waits in PullDataHolder for the main screen's
     * historical-merge choice, which App.historicalMergePending asks for.
     */
    private inner class PullCallback : ApiCallback<PullResponse> {
        override fun onSuccess(response: PullResponse) {
            // LiveData.setValue must run on the main thread, so this whole block is posted there
            // before the flag is set and the main screen opens.
            runOnUiThread {
                PullDataHolder.pullDataLiveData.value = response.data
                App.historicalMergePending = true
                this@LoginActivity.openMainActivity()
            }
        }

        override fun onError(code: Int, errorMsg: String?) {
            showError(errorMsg ?: getString(R.string.net_login_failed))
        }

        override fun onFailure() {
            showError(getString(R.string.net_no_connection))
        }
    }
}
