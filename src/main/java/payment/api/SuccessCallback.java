/*
 * The API classes hand this callback to the client, which delivers a successful response as a
 * string.
 */
package payment.api;

public interface SuccessCallback {
    void onSuccess(String response);
}
