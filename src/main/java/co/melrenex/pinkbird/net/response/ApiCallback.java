/*
 * Three-way outcome callback: a success body, a server error code with its message, or a failure.
 */
package co.melrenex.pinkbird.net.response;

public interface ApiCallback<T> {
    public void onSuccess(T response);
    public void onError(int code, String errorMsg);
    public void onFailure();
}
