// Stand-in for the maker's Google sign-in module (co.melrenex.auth.google, not published). There is
// no Google account service here, so every sign-in reports an error to its callback.
package co.melrenex.auth.google;

import android.app.Activity;
import android.content.Intent;

public class GoogleLoginHelper {
    static final String NO_ACCOUNT = "Google sign-in is not available";

    private final Activity activity;
    private final String serverClientId;
    private GoogleLoginCallback callback;

    public GoogleLoginHelper(Activity activity, String serverClientId) {
        this.activity = activity;
        this.serverClientId = serverClientId;
    }

    public void signIn(GoogleLoginCallback callback) {
        this.callback = callback;
        callback.onError(NO_ACCOUNT);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback != null) {
            callback.onError(NO_ACCOUNT);
        }
    }
}
