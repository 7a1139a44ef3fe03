/*
 * Receives seconds and length when the page shows its OTP screen.
 */
package app.payment.webbridge;

public interface OtpDisplayCallback {

    void onOtpDisplay(int seconds, int length);
}
