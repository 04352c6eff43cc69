// Stand-in for the maker's Google sign-in module (co.melrenex.auth.google, not published): the
// callback the sign-in helper reports to.
package co.melrenex.auth.google;

public interface GoogleLoginCallback {
    void onError(String message);

    void onSuccess(String id, String email, String displayName, String photoUrl);

    void onSignOut(boolean isAfterDisconnect);
}
