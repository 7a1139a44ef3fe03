/*
 * Lets WebView JavaScript report that its OTP screen is shown, passing seconds and length straight
 * to the callback.
 */
package app.payment.webbridge;

import android.webkit.JavascriptInterface;

/**
 * Interface to capture events from the OTP screen.
 */
public class OtpScreenInterface {
    public OtpDisplayCallback callback;

    public OtpScreenInterface(OtpDisplayCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void showOTPScreen(int seconds, int length) {
        callback.onOtpDisplay(seconds, length);
    }
}
