/*
 * Declares the app server's endpoints as Retrofit calls, all of them POSTs. Every call except push
 * sends form-encoded fields; push sends a prebuilt JSON body as it is. pull and deleteAccount
 * identify the user by session, while activate, deviceAccounts and login send the device id.
 */
package co.melrenex.pinkbird.net;

import android.support.annotation.Keep;

import co.melrenex.pinkbird.net.response.ActivateResponse;
import co.melrenex.pinkbird.net.response.BaseResponse;
import co.melrenex.pinkbird.net.response.DeleteResponse;
import co.melrenex.pinkbird.net.response.DeviceAccountsResponse;
import co.melrenex.pinkbird.net.response.PullResponse;
import co.melrenex.pinkbird.net.response.PushResponse;
import co.melrenex.pinkbird.server.model.LoginData;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app server's endpoints, relative to the base URL ApiClient.init reads.
 */
public interface ApiService {

    /**
     * refresh_token may be null, and Retrofit then omits the field.
     */
    @FormUrlEncoded
    @POST("device/activate")
    Call<ActivateResponse> activate(@Field("device_id") String deviceId, @Field("refresh_token") String refreshToken);

    @FormUrlEncoded
    @POST("device/accounts")
    Call<DeviceAccountsResponse> deviceAccounts(@Field("device_id") String deviceId);

    @POST("sync/push")
    Call<PushResponse> push(@Body RequestBody pushJson);

    @FormUrlEncoded
    @POST("sync/pull")
    Call<PullResponse> pull(@Field("session") String session);

    @FormUrlEncoded
    @POST("account/delete")
    Call<DeleteResponse> deleteAccount(@Field("session") String session);

    @FormUrlEncoded
    @POST("account/login")
    Call<LoginResponse> login(@Field("account") String account, @Field("password") String password, @Field("device_id") String deviceId);

    /**
     * Login reply carrying the account's user id and its session.
     */
    @Keep
    class LoginResponse extends BaseResponse {
        public LoginData data;

        public LoginData getData() {
            return data;
        }
    }
}
