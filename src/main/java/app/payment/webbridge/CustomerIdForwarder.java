/*
 * Exposes the customer ID callbacks to WebView JavaScript, and each of its four methods passes its
 * call and arguments unchanged to the wrapped listener.
 */
package app.payment.webbridge;

import android.webkit.JavascriptInterface;

public class CustomerIdForwarder implements CustomerIdCallback {
    /**
     * Must be set before the page calls in, since every method dereferences it; calls from the
     * page arrive on the WebView's JavaScript bridge thread, not the UI thread.
     */
    public CustomerIdCallback listener;

     public CustomerIdForwarder(CustomerIdCallback listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    @Override
    public void onCustIDValueChange(String customerIdValue) {
        listener.onCustIDValueChange(customerIdValue);
    }

    @JavascriptInterface
    @Override
    public void loginTriggered() {
        listener.loginTriggered();
    }

    @JavascriptInterface
    @Override
    public void showCustIdUI(String paymentAppName) {
        listener.showCustIdUI(paymentAppName);
    }

    @JavascriptInterface
    @Override
    public void hideActionUI() {
        listener.hideActionUI();
    }
}
