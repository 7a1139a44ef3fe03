/*
 * Detects one-time passwords in SMS through the Play services SMS user consent flow.
 * startSmsDetection registers smsReceiver for the retrieved-SMS broadcast, and requestSmsConsent
 * starts the consent request. When the broadcast reports success, the receiver starts the consent
 * screen for a result under SMS_CONSENT_REQUEST. The caller then passes the returned extras to
 * extractOtp to pull out the code, and stopSmsDetection unregisters the receiver.
 */
package app.checkout.sdk.otp.detector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import app.checkout.sdk.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsOtpDetector implements OtpDetector {
    /**
     * Request code the receiver uses when it starts the consent screen, so the host activity can
     * recognise that result.
     */
    public static final int SMS_CONSENT_REQUEST = 1021;

    public void requestSmsConsent(Activity activity) {
        Logger.debug("SMS Detector", "Waiting for user to Approve SMS share");
        SmsRetriever.getClient(activity).startSmsUserConsent(null);
    }

    public String extractOtp(int otpSize, Bundle extras) {
        Logger.debug("SMS Detector", "Handling SMS response");
        String otp = "";
        String sms = extras.getString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
        // Word boundaries make this an exact-length digit match: with otpSize 6, "Code 482913
        // valid" yields "482913", while a seven-digit run does not match and the method returns
        // the empty string.
        Pattern number = Pattern.compile("\\b\\d{" + otpSize + "}\\b");
        Matcher matcher = number.matcher(sms);
        if (matcher.find()) {
            otp = sms.substring(matcher.start(), matcher.end());
        }
        return otp;
    }

    /**
     * The receiver casts its context to Activity, so it must be registered with an activity
     * context for the success branch to start the consent screen.
     */
    public final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status smsRetrieverStatus = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
                switch(smsRetrieverStatus.getStatusCode()) {
                    // success
                    case 0:
                        // Get consent intent
                        Intent consentIntent = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
                        // Start activity to show consent dialog to user
                        try {
                            ((Activity) context).startActivityForResult(consentIntent, SMS_CONSENT_REQUEST);
                        } catch (ActivityNotFoundException ignored) {
                        }
                        break;
                    // timeout
                    case 15:
                        Logger.debug("SMS Detector", "Unable to read SMS because of timeout");
                        break;
                }
            }
        }
    };

    public void startSmsDetection(Context context) {
        Logger.debug("SMS Detector", "Registering for SMS Detection");
        IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        // The permission argument accepts broadcasts only from senders that hold the Play services
        // send permission.
        context.registerReceiver(smsReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
    }

    public void stopSmsDetection(Context context) {
        try {
            // Unregistering a receiver that was never registered throws, and the catch absorbs
            // that, so calling this without a prior start has no effect.
            context.unregisterReceiver(smsReceiver);
        } catch (Exception ignore) {
        }
    }

}
