/*
 * Adapts a Retrofit Callback to ApiCallback, so each HTTP result ends in exactly one of onSuccess,
 * onError or onFailure on the wrapped callback.
 */
package co.melrenex.pinkbird.net.response;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import co.melrenex.pinkbird.net.ErrorMessages;

public class PkApiCallback<T> implements Callback<T> {

    private ApiCallback<T> mCallback;

    public PkApiCallback(ApiCallback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (mCallback == null) {
            throw new NullPointerException("mCallback == null");
        }

        // Retrofit leaves body() null for non-2xx responses, so those reach onFailure rather than
        // onError.
        if (response == null || response.body() == null) {
            mCallback.onFailure();
            return;
        }

        // The cast requires T to extend BaseResponse; any other type throws ClassCastException
        // here.
        BaseResponse res = (BaseResponse) response.body();
        if (res.getCode() == 0) {
            mCallback.onSuccess(response.body());
        } else {
            // A local message for the code wins; the server's msg is used only when that lookup is
            // empty.
            String msg = ErrorMessages.getErrorMessage(res.getCode());
            if (TextUtils.isEmpty(msg)) {
                msg = res.getMsg();
            }
            mCallback.onError(res.getCode(), msg);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (mCallback == null) {
            throw new NullPointerException("mCallback == null");
        }

        mCallback.onFailure();
    }

}
