/*
 * Runs one pull for PullDataHolder with the current or newly activated session, then posts the
 * reply's data into pullDataLiveData, or null when the data is missing, on an error or on a
 * failure.
 */
package co.melrenex.pinkbird.application

import co.melrenex.pinkbird.net.ApiClient
import co.melrenex.pinkbird.net.response.ApiCallback
import co.melrenex.pinkbird.net.response.PullResponse
import co.melrenex.pinkbird.util.AppUtils

internal object PullRequestTask : Runnable {
    override fun run() {
        ApiClient.getInstance().pull(AppUtils.getSessionOrActivate(), object : ApiCallback<PullResponse> {

            // postValue lets these callbacks run off the main thread.
            override fun onSuccess(response: PullResponse) {
                response.data?.let { data ->
                    PullDataHolder.pullDataLiveData.postValue(data)
                }
                if (response.data == null) {
                    PullDataHolder.pullDataLiveData.postValue(null)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                PullDataHolder.pullDataLiveData.postValue(null)
            }

            override fun onFailure() {
                PullDataHolder.pullDataLiveData.postValue(null)
            }
        })
    }
}
