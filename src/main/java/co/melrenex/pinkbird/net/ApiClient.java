/*
 * Builds one shared Retrofit service over OkHttp and turns app state into server calls, taking the
 * device id from AppUtils and sessions and tokens from Prefs. init() must run before any call
 * method, because service stays null until then. Most calls are enqueued asynchronously, and their
 * results reach the given ApiCallback through PkApiCallback. push instead returns a BlockingCall
 * that the caller runs on its own thread. saveActivateData stores the session fields that
 * deleteAccount and activateCall read back later.
 */
package co.melrenex.pinkbird.net;

import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.bean.PushBean;
import co.melrenex.pinkbird.net.response.ActivateResponse;
import co.melrenex.pinkbird.net.response.ApiCallback;
import co.melrenex.pinkbird.net.response.DeleteResponse;
import co.melrenex.pinkbird.net.response.DeviceAccountsResponse;
import co.melrenex.pinkbird.net.response.PkApiCallback;
import co.melrenex.pinkbird.net.response.PullResponse;
import co.melrenex.pinkbird.net.response.PushResponse;
import co.melrenex.pinkbird.server.model.DeviceActivateData;
import co.melrenex.pinkbird.util.AppUtils;
import co.melrenex.pinkbird.util.Prefs;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's client for its own server. init() reads the base URL from the system property
 * "pinkbird.api.url"; unset, it is the placeholder https://api.invalid/.
 */
public class ApiClient {

    /**
     * A call run on the calling thread that gives the reply body itself.
     */
    public interface BlockingCall<T> {
        T execute() throws IOException;
    }

    /**
     * Created eagerly; every caller shares the one service that init() builds.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    /**
     * Media type for the raw JSON body of push.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private ApiService service;

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void init() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // Interceptors are added in list order; a null list leaves the client without any.
        List<Interceptor> interceptors = App.instance.getInterceptors();
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                client.addInterceptor(interceptor);
            }
        }
        // Replies are parsed as JSON by Gson into the response classes.
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("pinkbird.api.url", "https://api.invalid/"))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * With refresh set, the stored refresh token asks for a new session of the same user.
     */
    public Call<ActivateResponse> activateCall(boolean refresh) {
        // Without refresh the refresh_token field is null, and Retrofit leaves null form fields
        // out of the body.
        return service.activate(AppUtils.getAndroidId(App.context), refresh ? Prefs.getRefreshToken() : null);
    }

    public void activate(boolean refresh, ApiCallback<ActivateResponse> callback) {
        activateCall(refresh).enqueue(new PkApiCallback<>(callback));
    }

    public static void saveActivateData(DeviceActivateData data) {
        // All four values come from the same reply and are stored together; activateCall(true)
        // later reads the refresh token back.
        Prefs.setUserId(data.getUserId());
        Prefs.setPkSession(data.getSession());
        Prefs.setRefreshToken(data.getRefreshToken());
        Prefs.setSessionExpire(data.getExpire());
    }

    public void pull(String session, ApiCallback<PullResponse> callback) {
        service.pull(session).enqueue(new PkApiCallback<>(callback));
    }

    public BlockingCall<PushResponse> push(PushBean pushBean) {
        // The call is built here, but nothing is sent until execute() runs on the returned object.
        Call<PushResponse> call = service.push(RequestBody.create(JSON, pushBean.getJson()));
        // A Retrofit call can run only once, so each BlockingCall can execute once; body() is null
        // for a reply that is not 2xx.
        return () -> call.execute().body();
    }

    public void deleteAccount(ApiCallback<DeleteResponse> callback) {
        // Uses the session that saveActivateData last stored.
        service.deleteAccount(Prefs.getPkSession()).enqueue(new PkApiCallback<>(callback));
    }

    public void login(String account, String password, ApiCallback<ApiService.LoginResponse> callback) {
        service.login(account, password, AppUtils.getAndroidId(App.context)).enqueue(new PkApiCallback<>(callback));
    }

    public void deviceAccounts(ApiCallback<DeviceAccountsResponse> callback) {
        service.deviceAccounts(AppUtils.getAndroidId(App.context)).enqueue(new PkApiCallback<>(callback));
    }
}
