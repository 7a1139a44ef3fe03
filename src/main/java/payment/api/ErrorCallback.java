/*
 * The API classes hand this callback to the client, which reports a request failure as a string.
 */
package payment.api;

public interface ErrorCallback {
    void onError(String error);
}
