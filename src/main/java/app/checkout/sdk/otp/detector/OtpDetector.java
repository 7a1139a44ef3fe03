package app.checkout.sdk.otp.detector;

/**
 * An Interface for serving Sms Consent
 */
public interface OtpDetector {

}
