/*
 * Runs the app-switching payment screens end to end against the local GatewayServer. Each test
 * starts a payment through CheckoutSdk from the merchant Activity and builds the launched screen
 * with startedScreen. payInApp plays the external app's return, settling the order at the gateway
 * first when a bank answer is given. result then waits for the screen to finish and checks its
 * status. Assertions look at the intent that opened the app, the result extras, and the orders and
 * logs the gateway recorded. Each test relies on FlowTest's set-up for fresh singletons and
 * gateway properties.
 */
package app.checkout.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.WindowManager;

import com.cashfree.pg.ui.amazonpay.AmazonPayActivity;
import com.cashfree.pg.ui.gpay.GooglePayActivity;
import com.cashfree.pg.ui.phonepe.CFPhonePayActivity;
import com.cashfree.pg.ui.simulator.CFUPITestActivity;
import com.cashfree.pg.ui.upi.CFUPIPaymentActivity;

import app.checkout.sdk.util.AnalyticsEvent.PaymentMode;
import app.storage.facade.StorageFacade;
import app.storage.prefs.MemoryStorage;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProgressDialog;

public class AppPaymentTest extends FlowTest {

    @Test
    public void upiPaysInTheMerchantsUpiAppAndEndsTheSession() {
        CheckoutSdk sdk = CheckoutSdk.getInstance();
        // Setting the client package directly picks the app without listing installed ones, so the
        // intent that opens the app must carry exactly this package.
        sdk.upiClientPackage = "net.one97.paytm";
        // The stage is passed in lower case here; CheckoutSdkTest shows "prod" is stored as
        // "PROD", and a prod stage opens CFUPIPaymentActivity rather than the test simulator.
        sdk.startUpiPayment(merchant, order("U1"), "tok", "prod");
        CFUPIPaymentActivity screen = startedScreen();
        Intent app = payInApp(screen, "U1", "SUCCESS");
        assertEquals("net.one97.paytm", app.getPackage());
        // The payee fields come from the gateway's order for APP1, with "%40" being the
        // URL-encoded '@'. The check stops at "tr=" so the rest of the link is not pinned.
        assertTrue(app.getDataString().startsWith("upi://pay?pa=app1%40gateway&pn=APP1&tr="));
        Intent data = result(screen, "SUCCESS");
        // The result echoes the "250" that order() put in the params.
        assertEquals("250", data.getStringExtra("orderAmount"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // the event log is posted when the payment ends
        waitFor(() -> !gateway.logs.isEmpty());
        // The log is posted in the background, hence the waitFor; the first entry's eventLog is
        // JSON text carrying the order id and the verify event.
        String eventLog = gateway.logs.get(0).get("eventLog");
        assertTrue(eventLog, eventLog.contains("\"orderId\":\"U1\"") && eventLog.contains("VERIFY_TRANSACTION_SUCCESS"));

        // the session's order is gone from memory and from SharedPreferences
        MemoryStorage.inst = null;
        // Clearing MemoryStorage.inst makes this facade read back through load rather than the
        // in-memory copy, so the asserts check what was persisted. orderId and tokenData are
        // removed at session end while appId is kept.
        StorageFacade session = new StorageFacade();
        session.load(RuntimeEnvironment.getApplication());
        assertNull(session.get("orderId", null));
        assertNull(session.get("tokenData", null));
        assertEquals("APP1", session.get("appId", null));
    }

    @Test
    public void upiWithoutClientAppListsInstalledAppsAndOpensTheChosenOne() {
        // Two apps are installed so the chooser has two rows; the test expects row 1 to be the
        // second package.
        installUpiApp("in.org.npci.upiapp", "BHIM", 1);
        installUpiApp("net.one97.paytm", "Paytm", 1);
        HashMap<String, String> params = order("U2");
        // "undefined" is handled like an absent app name, so the screen lists installed apps
        // instead of opening one directly.
        params.put("appName", "undefined");
        CheckoutSdk.getInstance().startUpiPayment(merchant, params, "tok", "PROD");
        CFUPIPaymentActivity screen = startedScreen();
        // transactionId appears in orderParams once the gateway has created the order, and the
        // chooser dialog is only tapped after that.
        waitFor(() -> screen.orderParams.containsKey("transactionId"));
        chooseItem(1);
        assertEquals("net.one97.paytm", screen.session.get("selectedApp", null));
        Intent app = payInApp(screen, "U2", "FAILED");
        assertEquals("net.one97.paytm", app.getPackage());
        result(screen, "FAILED");
    }

    @Test
    public void upiWithNoUpiAppInstalledFails() {
        CheckoutSdk.getInstance().startUpiPayment(merchant, order("U3"), "tok", "PROD");
        CFUPIPaymentActivity screen = startedScreen();
        assertEquals("No UPI app found on this device.", result(screen, "FAILED").getStringExtra("txMsg"));
    }

    @Test
    public void simulatorMarksTheChosenOutcomeForUpiAndGooglePay() {
        // A "test" stage sends UPI to the CFUPITestActivity simulator, whose list offers outcomes:
        // row 0 ends SUCCESS and row 1 ends FAILED in the asserts here.
        CheckoutSdk.getInstance().startUpiPayment(merchant, order("T1"), "tok", "test");
        CFUPITestActivity upi = startedScreen();
        waitFor(() -> upi.orderParams.containsKey("transactionId"));
        chooseItem(0);
        result(upi, "SUCCESS");

        CheckoutSdk.getInstance().launchCheckout(merchant, order("T2"), "tok", "TEST", PaymentMode.GPAY);
        CFUPITestActivity gpay = startedScreen();
        // The same simulator screen serves the GPAY mode in test stage; orderRequest records which
        // mode it was started for, and the gateway stores it as "gpay".
        assertEquals(payment.api.CreateOrderApi.PaymentMode.GPAY, gpay.orderRequest);
        waitFor(() -> gpay.orderParams.containsKey("transactionId"));
        chooseItem(1);
        result(gpay, "FAILED");
        assertEquals("gpay", gateway.order("APP1", "T2").params.get("paymentMode"));
    }

    @Test
    public void googlePayOpensGooglePay() {
        // Unlike the UPI and PhonePe flows, no app is installed before this launch, yet the screen
        // still opens the expected package.
        CheckoutSdk.getInstance().launchCheckout(merchant, order("G1"), "tok", "PROD", PaymentMode.GPAY);
        GooglePayActivity screen = startedScreen();
        assertEquals("com.google.android.apps.nbu.paisa.user", payInApp(screen, "G1", "SUCCESS").getPackage());
        result(screen, "SUCCESS");
    }

    @Test
    public void phonePeSendsItsVersionAndOpensPhonePe() {
        // Version 94034 is accepted here while 94033 fails in phonePeMissingOrTooOldFails, so the
        // two tests pin the lowest accepted version.
        installUpiApp("com.phonepe.app", "PhonePe", 94034);
        HashMap<String, String> params = order("P1");
        // Extra params such as tags are forwarded to the gateway's order along with
        // phonePeVersionCode.
        params.put("tags", "festive");
        CheckoutSdk.getInstance().launchCheckout(merchant, params, "tok", "PROD", PaymentMode.PHONE_PAY);
        CFPhonePayActivity screen = startedScreen();
        assertEquals("com.phonepe.app", payInApp(screen, "P1", "SUCCESS").getPackage());
        result(screen, "SUCCESS");
        assertEquals("94034", gateway.order("APP1", "P1").params.get("phonePeVersionCode"));
        assertEquals("festive", gateway.order("APP1", "P1").params.get("tags"));
    }

    @Test
    public void phonePeMissingOrTooOldFails() {
        CheckoutSdk.getInstance().launchCheckout(merchant, order("P2"), "tok", "PROD", PaymentMode.PHONE_PAY);
        // Missing app first, then a version one below the accepted one; both end FAILED and the
        // gateway has no orders, so the check runs before any order is created.
        result(startedScreen(), "FAILED");
        installUpiApp("com.phonepe.app", "PhonePe", 94033);
        CheckoutSdk.getInstance().launchCheckout(merchant, order("P3"), "tok", "PROD", PaymentMode.PHONE_PAY);
        result(startedScreen(), "FAILED");
        assertTrue(gateway.orders.isEmpty());
    }

    @Test
    public void amazonPayOpensTheOrdersLinkAndVerifiesWithItsPaymentCode() {
        CheckoutSdk.getInstance().launchCheckout(merchant, order("A1"), "tok", "PROD", PaymentMode.AMAZON_PAY);
        AmazonPayActivity screen = startedScreen();
        Intent app = payInApp(screen, "A1", "SUCCESS");
        // No package is set, so the link is left to whatever handles it; it points at the
        // gateway's amazonpayment path for the created transaction.
        assertNull(app.getPackage());
        assertTrue(app.getDataString().startsWith(gateway.url() + "amazonpayment/pay?transactionId="));
        result(screen, "SUCCESS");
    }

    @Test
    public void verifyStillPendingAfterRetriesCancelsTheOrder() {
        HashMap<String, String> params = order("R1");
        params.put("appName", "in.org.npci.upiapp");
        CheckoutSdk.getInstance().startUpiPayment(merchant, params, "tok", "PROD");
        CFUPIPaymentActivity screen = startedScreen();
        // A null bank answer leaves the order pending, so every verify call the screen makes sees
        // no final status.
        assertEquals("in.org.npci.upiapp", payInApp(screen, "R1", null).getPackage());
        // Each pass waits until the screen has made retry i+1, then moves the main looper clock on
        // by 2500 ms so the next delayed retry can run. After five retries the screen cancels the
        // order at the gateway and ends CANCELLED.
        for (int i = 0; i < 5; i++) {
            int tries = i;
            waitFor(() -> screen.retryCount == tries + 1);
            idleFor(2500);
        }
        result(screen, "CANCELLED");
        assertEquals("CANCELLED", gateway.order("APP1", "R1").txStatus);
    }

    @Test
    public void backThenYesCancelsAtTheGateway() {
        backThenYes("B1");
    }

    /**
     * Shared by backThenYesCancelsAtTheGateway and the NoWindowLoader test, so it is a plain
     * public method and not a test itself.
     */
    public void backThenYes(String orderId) {
        CheckoutSdk.getInstance().launchCheckout(merchant, order(orderId), "tok", "PROD", PaymentMode.GPAY);
        GooglePayActivity screen = startedScreen();
        // Back is only pressed once the screen has opened the payment app, so the cancel happens
        // mid-payment.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        screen.onBackPressed();
        pressYes();
        result(screen, "CANCELLED");
        assertEquals("CANCELLED", gateway.order("APP1", orderId).txStatus);
    }

    /** A window that can't show dialogs: showing the loader throws, as Android's window manager does. */
    @Implements(ProgressDialog.class)
    public static class NoWindowLoader extends ShadowProgressDialog {
        @Implementation
        public void show() {
            // Thrown from show() so every loader the screen tries to display fails the way a
            // window without a valid token does.
            throw new WindowManager.BadTokenException("Unable to add window");
        }
    }

    @Test
    @Config(shadows = NoWindowLoader.class)
    public void cancelReachesTheGatewayWhenNoLoaderCanShow() {
        // With the loader failing, the cancel must still reach the gateway and the screen must
        // still end CANCELLED.
        backThenYes("B2");
    }

    @Test
    public void repeatedLaunchOfAnOrderInProgressEndsPending() {
        // The first screen is left running, so order D1 is still in progress when the same order
        // is launched again.
        CheckoutSdk.getInstance().launchCheckout(merchant, order("D1"), "tok", "PROD", PaymentMode.AMAZON_PAY);
        AmazonPayActivity first = startedScreen();
        assertFalse(first.isFinishing());
        CheckoutSdk.getInstance().launchCheckout(merchant, order("D1"), "tok", "PROD", PaymentMode.AMAZON_PAY);
        AmazonPayActivity second = startedScreen();
        // The second launch ends PENDING at once, and the result still names the order.
        assertEquals("D1", result(second, "PENDING").getStringExtra("orderId"));
    }

    @Test
    public void createOrderErrorEndsFailedWithItsMessage() {
        HashMap<String, String> params = order("E1");
        // An amount of 0 makes the gateway reject the order, and its error text is passed on as
        // txMsg.
        params.put("orderAmount", "0");
        CheckoutSdk.getInstance().launchCheckout(merchant, params, "tok", "PROD", PaymentMode.AMAZON_PAY);
        assertEquals("orderAmount is invalid", result(startedScreen(), "FAILED").getStringExtra("txMsg"));
    }
}
