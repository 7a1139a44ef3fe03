/*
 * Tests the web checkout screen, CFPaymentActivity, with its WebView replaced by the
 * PostingWebView shadow. That shadow really posts the checkout form to GatewayServer and loads the
 * page that comes back. Tests fetch the JavaScript interfaces the screen registered and call them
 * as the page would. They then check the result intent, the toolbar, session entries and the last
 * script the screen evaluated. smsArrives plays the SMS consent round trip that feeds the OTP
 * screen.
 */
package app.checkout.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;
import com.google.android.gms.common.api.Status;

import app.payment.webbridge.CustomerIdForwarder;
import app.payment.webbridge.OtpScreenInterface;
import app.payment.webbridge.PaymentResponseBridge;
import app.payment.webbridge.WebIntentJsInterface;
import app.upi.ui.OtpFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = WebCheckoutTest.PostingWebView.class)
public class WebCheckoutTest extends FlowTest {

    /** Plays the WebView's post: sends it to the gateway and shows the page that comes back. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The decoded post body, kept so tests can check which order fields were sent.
         */
        public String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) throws Exception {
            postedData = new String(postData, "UTF-8");
            // doOutput plus writing the body makes HttpURLConnection send a POST to the same URL
            // the screen posted to.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postData);
            }
            String page = new String(connection.getInputStream().readAllBytes(), "UTF-8");
            // The page-load callbacks run before the data is recorded, so the screen's client
            // reacts as it would after a real load.
            performSuccessfulPageLoadClientCallbacks();
            // The post URL is used as base URL, which tests compare against the gateway's submit
            // path.
            loadDataWithBaseURL(url, page, "text/html", "UTF-8", null);
        }
    }

    public CFPaymentActivity checkout(String orderId, boolean hideOrderId) {
        // TEST stage with toolbar colour "#102030" and text colour "#FF0000"; hideOrderId controls
        // the subtitle.
        CheckoutSdk.getInstance().startCheckout(merchant, order(orderId), "tok", "TEST", "#102030", "#FF0000", hideOrderId);
        return startedScreen();
    }

    public static PostingWebView web(CFPaymentActivity screen) {
        // The cast holds because the class-level Config installs PostingWebView for every WebView
        // in these tests.
        return (PostingWebView) shadowOf(screen.webView);
    }

    @Test
    public void pageIsPostedWithTheOrderAndToolbarShowsIt() {
        CFPaymentActivity screen = checkout("W1", false);
        PostingWebView web = web(screen);
        // The form body is URL-encoded pairs, so the order id and token appear as "orderId=W1" and
        // "tokenData=tok".
        assertTrue(web.postedData, web.postedData.contains("orderId=W1") && web.postedData.contains("tokenData=tok"));
        assertEquals(gateway.url() + "billpay/checkout/post/submit", web.getLastLoadDataWithBaseURL().baseUrl);
        String page = web.getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Order W1: 250 INR") && page.contains("PaymentBridge.paymentResponse"));
        // the gateway's utility script for the order's appId runs in the loaded page
        waitFor(() -> web.getLastEvaluatedJavascript() != null);
        // The evaluated script comes from the gateway's utility response for the order's appId,
        // and it is only run once the page has loaded.
        assertEquals("window.sdkUtil = {\"version\":\"1.7.10\",\"appId\":\"APP1\"};", web.getLastEvaluatedJavascript());

        TextView title = screen.findViewById(ViewIds.toolbarTitle);
        TextView subtitle = screen.findViewById(ViewIds.toolbarSubtitle);
        assertEquals("₹ 250", title.getText().toString());
        // The subtitle keeps the two spaces between "Order" and "#W1".
        assertEquals("Order  #W1", subtitle.getText().toString());
        // "#FF0000" parses to the same int as Color.RED.
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(Color.parseColor("#102030"), ((ColorDrawable) screen.findViewById(ViewIds.toolbar).getBackground()).getColor());
        assertEquals(View.VISIBLE, subtitle.getVisibility());

        // A second checkout with hideOrderId true hides the subtitle entirely.
        assertEquals(View.GONE, checkout("W2", true).findViewById(ViewIds.toolbarSubtitle).getVisibility());
    }

    @Test
    public void pagesPaymentResponseComesBackToTheMerchant() {
        CFPaymentActivity screen = checkout("W3", false);
        PaymentResponseBridge bridge = (PaymentResponseBridge) web(screen).getJavascriptInterface("PaymentBridge");
        // Fields of the page's JSON response become extras of the merchant's result, for example
        // referenceId "77".
        bridge.paymentResponse("{\"orderId\":\"W3\",\"txStatus\":\"SUCCESS\",\"referenceId\":\"77\"}");
        assertEquals("77", result(screen, "SUCCESS").getStringExtra("referenceId"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Plays the SMS service: the consent broadcast, then the customer's approval of the SMS. */
    public static void smsArrives(CFPaymentActivity screen, String sms) {
        // Status(0) is the success status code; the retrieved broadcast carries the consent
        // intent, which the detector's receiver starts for a result.
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.USER_CONSENT");
        Intent retrieved = new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(0))
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT", consent);
        ((app.checkout.sdk.otp.detector.SmsOtpDetector) screen.otpFragment.otpDetector).smsReceiver.onReceive(screen, retrieved);
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(consent.getAction(), started.getAction());
        // Returning RESULT_OK with the message extra stands for the customer approving the SMS.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", sms));
    }

    @Test
    public void otpFromTheSmsIsShownAndSubmittedUnlessDismissed() {
        CFPaymentActivity screen = checkout("W4", false);
        OtpScreenInterface otpBridge = (OtpScreenInterface) web(screen).getJavascriptInterface("OtpBridge");
        otpBridge.showOTPScreen(5, 6);
        waitFor(() -> screen.otpFragment.otpView != null);
        OtpFragment first = screen.otpFragment;
        // The message holds digit runs of 8, 3, 6 and 7 digits, and the test expects the 6-digit
        // 482913 to fill the OTP view.
        smsArrives(screen, "Txn 12345678 of Rs 250: OTP 482913, valid 5 min. Ref 1234567");
        assertEquals("482913", first.otpView.getText().toString());
        idleFor(3000);
        // consent is asked again after each SMS: a second one restarts the countdown
        smsArrives(screen, "OTP 482914");
        idleFor(3000);
        assertEquals(0, submitted(screen));
        idleFor(2000);
        assertEquals(1, submitted(screen));
        assertEquals("fillOtp(\"482914\")", web(screen).getLastEvaluatedJavascript());

        otpBridge.showOTPScreen(5, 6);
        // A second showOTPScreen creates a new fragment, so the wait checks it differs from the
        // first one.
        waitFor(() -> screen.otpFragment != first && screen.otpFragment.otpView != null);
        smsArrives(screen, "OTP 111222");
        // Dismissing after the SMS stops the countdown: 5000 ms later the last script is still the
        // earlier fillOtp.
        screen.otpFragment.dismiss();
        idleFor(5000);
        assertEquals("fillOtp(\"482914\")", web(screen).getLastEvaluatedJavascript());
    }

    public static long submitted(CFPaymentActivity screen) {
        // Counts the screen's tracked events named OTP_UI_SUBMITTED.
        return screen.eventTracker.events.stream().filter(e -> e.eventName.equals("OTP_UI_SUBMITTED")).count();
    }

    @Test
    public void customerIdIsStoredPerBankPageRestoredAndCleared() {
        CFPaymentActivity screen = checkout("W5", false);
        web(screen).pushEntryToHistory("https://bank.example/netbanking/login.jsp");
        CustomerIdForwarder page = (CustomerIdForwarder) web(screen).getJavascriptInterface("CustomerIdBridge");
        // The bank name passed here appears in the checkbox label as "Remember " plus the name.
        page.showCustIdUI("HDFC Bank");
        waitFor(() -> screen.findViewById(ViewIds.submitButton) != null);
        CheckBox remember = screen.findViewById(ViewIds.rememberCheckBox);
        assertEquals("Remember HDFC Bank", remember.getText().toString());
        page.onCustIDValueChange("CUST42");
        // Submitting saves the value last reported by onCustIDValueChange and tells the page to
        // submit it.
        screen.findViewById(ViewIds.submitButton).performClick();
        assertEquals("CUST42", screen.session.get("NB:https://bank.example/netbanking", null));
        assertEquals("submitCustomerId()", web(screen).getLastEvaluatedJavascript());
        page.hideActionUI();
        waitFor(() -> screen.findViewById(ViewIds.submitButton) == null);

        page.showCustIdUI("HDFC Bank");
        // Showing the UI again on the same page fills in the saved id right away.
        assertEquals("fillCustomerId(\"CUST42\")", web(screen).getLastEvaluatedJavascript());
        waitFor(() -> screen.findViewById(ViewIds.rememberCheckBox) != null);
        ((CheckBox) screen.findViewById(ViewIds.rememberCheckBox)).setChecked(false);
        // With remember unchecked, a login removes the saved id for this page.
        page.loginTriggered();
        assertNull(screen.session.get("NB:https://bank.example/netbanking", null));
    }

    @Test
    public void upiAppsForThePageAndMalformedResult() throws Exception {
        installUpiApp("in.org.npci.upiapp", "BHIM", 1);
        CFPaymentActivity screen = checkout("W6", false);
        WebIntentJsInterface page = (WebIntentJsInterface) web(screen).getJavascriptInterface("AppIntent");
        // getAppList returns a JSON array of installed UPI apps with name, package and an icon.
        JSONObject app = new JSONArray(page.getAppList("")).getJSONObject(0);
        assertEquals("BHIM", app.getString("appName"));
        assertEquals("in.org.npci.upiapp", app.getString("appPackage"));
        assertFalse(app.getString("icon").isEmpty());
        // openApp starts an explicit component, so the started intent names the installed package.
        page.openApp("in.org.npci.upiapp", "in.org.npci.upiapp.PayActivity");
        assertEquals("in.org.npci.upiapp", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
        // Text that is not JSON gives "false" and leaves the screen open.
        assertEquals("false", page.paymentResult("not json"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backThenYesEndsCancelled() {
        CFPaymentActivity screen = checkout("W7", false);
        screen.onBackPressed();
        pressYes();
        // Cancelling from back and the confirm dialog ends CANCELLED and still names the order.
        assertEquals("W7", result(screen, "CANCELLED").getStringExtra("orderId"));
    }
}
