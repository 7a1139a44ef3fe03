/*
 * Presents a dialog that waits for an OTP arriving by SMS, shows it, and submits it automatically
 * after a countdown. onCreateView creates the SmsOtpDetector and enters WAITING_SMS, which
 * requests SMS consent; onActivityCreated then starts detection. On a consent result,
 * onActivityResult extracts an OTP of the configured length and switches to SMS_RECEIVED, whose
 * timer calls the listener when it ends. The dismissed flag stops ticks and submission. A listener
 * and event tracker must be set before the dialog shows.
 */
package app.upi.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.checkout.sdk.LayoutIds;
import app.checkout.sdk.ViewIds;
import app.checkout.sdk.util.AnalyticsEvent;
import app.checkout.sdk.util.Logger;
import app.report.model.Report;
import app.checkout.sdk.otp.detector.OtpDetector;
import app.checkout.sdk.otp.detector.SmsOtpDetector;

import java.util.concurrent.TimeUnit;

public class OtpFragment extends DialogFragment {
    public final int otpLength;
    /**
     * The countdown length in seconds before auto-submit; it is multiplied by 1000 for the timer.
     */
    public final int timeoutSeconds;
    public OtpDetector otpDetector;
    public String otp;
    public TextView otpView;
    public TextView statusView;
    public TextView headerView;
    public View progressContainer;
    /**
     * Set by onDismiss and cleared when a new OTP arrives; the timer callbacks check it, so a
     * closed dialog neither updates text nor submits.
     */
    public boolean dismissed;
    public OtpListener listener;
    public Report eventTracker;
    public CountDownTimer timer;

    public OtpFragment(int otpLength, int otpTimeout) {
        this.otpLength = otpLength;
        this.timeoutSeconds = otpTimeout;
    }
    /**
     * Every handled state needs the views from onCreateView and a non-null eventTracker.
     */
    public final void onStateChanged(OtpState state) {
        switch(state) {
            // Consent is requested from a new SmsOtpDetector rather than from the otpDetector
            // field.
            case WAITING_SMS:
                eventTracker.log(AnalyticsEvent.EventType.OTP_UI_SHOWN, toString());

                statusView.setText(Html.fromHtml("Please click on <b>Allow</b> when prompted to share the OTP."));
                new SmsOtpDetector().requestSmsConsent(getActivity());
                break;
            // This state leaves the views, timer and tracker untouched.
            case TIMED_OUT:
                break;
            case SMS_RECEIVED:
                eventTracker.log(AnalyticsEvent.EventType.OTP_RECEIVED, toString());

                headerView.setText("OTP RECEIVED");
                otpView.setText(otp);
                progressContainer.setVisibility(View.INVISIBLE);
                // The duration is an int product. For example, 30 seconds gives 30000 ms, ticking
                // once a second. A later OTP replaces the running countdown.
                if (timer != null) timer.cancel();
                timer = new CountDownTimer(timeoutSeconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (dismissed) return;

                        try {
                            statusView.setText(String.format("Auto filling OTP in %s secs.", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Cancelling the old timer on a later SMS_RECEIVED keeps it from reaching
                        // onFinish, so each received OTP leads to at most one submission.
                        if (!dismissed) {
                            listener.onOtpSubmitted(otp);
                            eventTracker.log(AnalyticsEvent.EventType.OTP_UI_SUBMITTED, toString());
                        }
                    }
                };
                timer.start();
                break;
            // No declared state reaches this branch; a null state throws NullPointerException at
            // the switch instead.
            default:
                throw new IllegalStateException("Unexpected value: " + state);
        }

    }
    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }
    public void setListener(OtpListener listener) {
        this.listener = listener;
    }
    public void setEventTracker(Report eventTracker) {
        this.eventTracker = eventTracker;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SmsOtpDetector) otpDetector).startSmsDetection(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the SMS consent request with RESULT_OK is handled. The OTP's length is then passed to extractOtp.
        if (requestCode == SmsOtpDetector.SMS_CONSENT_REQUEST && resultCode == Activity.RESULT_OK) {
            // access the message by parsing the Intent
            Logger.log("OtpFragment","OTP Detector onActivityResult");

            ((SmsOtpDetector) otpDetector).requestSmsConsent(getActivity());

            // Requires a non-null data Intent, since its extras are read before any state changes.
            otp = ((SmsOtpDetector) otpDetector).extractOtp(otpLength, data.getExtras());
            if (!otp.isEmpty()) {
                // A new OTP reopens the flow even after a dismissal, so the countdown ticks and
                // submits again.
                dismissed = false;
                onStateChanged(OtpState.SMS_RECEIVED);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.otpFragment, container, false);
        otpView = view.findViewById(ViewIds.otpText);
        statusView = view.findViewById(ViewIds.otpStatus);
        headerView = view.findViewById(ViewIds.otpHeader);
        progressContainer = view.findViewById(ViewIds.otpProgress);
        // The detector is created here, so onActivityCreated, onActivityResult and onDismiss need
        // onCreateView to have run first.
        otpDetector = new SmsOtpDetector();

        onStateChanged(OtpState.WAITING_SMS);
        return view;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The flag makes a running countdown stop updating and skip submission, but the timer
        // itself is not cancelled.
        dismissed = true;
        ((SmsOtpDetector) otpDetector).stopSmsDetection(getActivity());
        Logger.log("OtpFragment", "On Dismiss");
        eventTracker.log(AnalyticsEvent.EventType.OTP_UI_CANCELLED, toString());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detection is also stopped in onStop. Any exception, such as from a detector not yet
        // created, is printed and ignored.
        try {
            ((SmsOtpDetector) otpDetector).stopSmsDetection(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public interface OtpListener {
        void onOtpSubmitted(String otp);
    }

    public enum OtpState {
        WAITING_SMS, TIMED_OUT, SMS_RECEIVED;
    }
}
