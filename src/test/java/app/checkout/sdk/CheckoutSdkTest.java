/*
 * Covers CheckoutSdk behaviour outside the app-switching flows: checks on missing params and empty
 * tokens, which wrapper source values are kept, and how the session is written to
 * SharedPreferences with Base64 keys and values while card fields stay in memory. It also covers
 * listing installed UPI apps through a callback, the crash handler reporting to the gateway before
 * passing the crash on, and ApiClient and JsUtilApi delivering failures to their error callbacks.
 * All of it runs against FlowTest's gateway server and merchant Activity.
 */
package app.checkout.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.checkout.sdk.network.http.ApiClient;
import app.checkout.sdk.util.AnalyticsEvent.PaymentMode;
import app.storage.facade.StorageFacade;
import app.storage.prefs.MemoryStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CheckoutSdkTest extends FlowTest {

    @Test
    public void missingParamOrEmptyTokenShowsAMessageAndStartsNothing() {
        HashMap<String, String> params = order("C1");
        params.remove("appId");
        // Empty toolbar colours and hideOrderId false are enough here, because the missing appId
        // is reported as a toast before anything starts.
        CheckoutSdk.getInstance().startCheckout(merchant, params, "tok", "TEST", "", "", false);
        assertEquals("appId not provided", ShadowToast.getTextOfLatestToast());

        params = order("C1");
        // An empty string counts as not provided, just like a removed key.
        params.put("customerPhone", "");
        CheckoutSdk.getInstance().launchCheckout(merchant, params, "tok", "PROD", PaymentMode.AMAZON_PAY);
        assertEquals("customerPhone not provided", ShadowToast.getTextOfLatestToast());

        CheckoutSdk.getInstance().launchCheckout(merchant, order("C1"), "", "PROD", PaymentMode.AMAZON_PAY);
        assertEquals("Please provide a valid token", ShadowToast.getTextOfLatestToast());
        // None of the three rejected calls started a screen from the merchant.
        assertNull(shadowOf(merchant).getNextStartedActivity());
    }

    @Test
    public void onlyListedWrapperSourcesAreKept() {
        HashMap<String, String> params = order("S1");
        // A new StorageFacade shares the in-memory session, so it sees the source the last start
        // wrote.
        params.put("source", "flutter-android");
        CheckoutSdk.getInstance().startUpiPayment(merchant, params, "tok", "PROD");
        assertEquals("flutter-android", new StorageFacade().get("source", null));
        // A value outside the accepted list is replaced by "app-sdk" rather than stored as given.
        params.put("source", "my-wrapper");
        CheckoutSdk.getInstance().startUpiPayment(merchant, params, "tok", "PROD");
        assertEquals("app-sdk", new StorageFacade().get("source", null));
    }

    @Test
    public void sessionIsSavedEncodedAndReloaded() {
        HashMap<String, String> params = order("S2");
        params.put("card_number", "4111111111111111");
        params.put("card_cvv", "123");
        CheckoutSdk.getInstance().launchCheckout(merchant, params, "tok", "prod", PaymentMode.AMAZON_PAY);
        // Keys and values are both stored as Base64 with NO_WRAP, so the key name has to be
        // encoded the same way to look it up.
        SharedPreferences prefs = merchant.getSharedPreferences("SdkPrefs", Context.MODE_PRIVATE);
        String stored = prefs.getString(Base64.encodeToString("orderId".getBytes(), Base64.NO_WRAP), null);
        assertEquals("S2", new String(Base64.decode(stored, Base64.NO_WRAP)));
        // card details stay in memory and never reach the disk
        assertEquals("123", new StorageFacade().get("card_cvv", null));
        assertFalse(prefs.contains(Base64.encodeToString("card_number".getBytes(), Base64.NO_WRAP)));
        assertFalse(prefs.contains(Base64.encodeToString("card_cvv".getBytes(), Base64.NO_WRAP)));

        // Reloading from the prefs shows the derived values: stage "prod" is stored as "PROD" and
        // the AMAZON_PAY mode as paymentCode "amazonpay".
        MemoryStorage.inst = null;
        StorageFacade session = new StorageFacade();
        session.load(merchant);
        assertEquals("S2", session.get("orderId", null));
        assertEquals("PROD", session.get("stage", null));
        assertEquals("amazonpay", session.get("paymentCode", null));
    }

    @Test
    public void fetchUpiAppsHandsInstalledAppsToTheCallback() throws Exception {
        installUpiApp("in.org.npci.upiapp", "BHIM", 1);
        // The callback may run after fetchUpiApps returns, so a latch with a 10 s limit waits for
        // it.
        CountDownLatch done = new CountDownLatch(1);
        List<HashMap<String, String>> apps = new ArrayList<>();
        CheckoutSdk.getInstance().fetchUpiApps(merchant, loaded -> {
            apps.addAll(loaded);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, apps.size());
        assertEquals("in.org.npci.upiapp", apps.get(0).get("id"));
        assertEquals("BHIM", apps.get(0).get("displayName"));
        // The icon is Base64 image bytes; a decoded bitmap with a positive width shows it is a
        // usable image.
        byte[] png = Base64.decode(apps.get(0).get("icon"), Base64.DEFAULT);
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 0);
    }

    @Test
    public void crashIsReportedThenHandedToThePreviousHandler() {
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // The test handler is installed first so that the handler the SDK sets up has it as the
        // previous one to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
        CheckoutSdk sdk = CheckoutSdk.getInstance();
        // The appId in checkoutParams is copied into the crash log as "app_id".
        sdk.checkoutParams.put("appId", "APP9");
        RuntimeException crash = new RuntimeException("wrapper", new IllegalStateException("boom"));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn.get());
        waitFor(() -> !gateway.logs.isEmpty());
        String crashLog = gateway.logs.get(0).get("crashLog");
        // The cause field holds the inner exception's text, not the outer wrapper's.
        assertTrue(crashLog, crashLog.contains("\"cause\":\"java.lang.IllegalStateException: boom\""));
        assertTrue(crashLog, crashLog.contains("\"app_id\":\"APP9\""));
    }

    @Test
    public void httpErrorOrMissingSettingReachesTheErrorCallback() {
        List<String> errors = new ArrayList<>();
        // The 404 from an unknown path reaches the error callback as text starting with "HTTP
        // 404".
        ApiClient.getInstance().get(gateway.url() + "no-such-path", null, errors::add);
        waitFor(() -> errors.size() == 1);
        assertTrue(errors.get(0), errors.get(0).startsWith("HTTP 404"));

        // With the prod gateway property cleared, JsUtilApi has no usable base URL, and the URL
        // error reaches its error callback as text.
        System.clearProperty("checkout.gateway.prod");
        new payment.api.JsUtilApi().send(merchant, "PROD", "APP1", response -> errors.add("ok"), errors::add);
        waitFor(() -> errors.size() == 2);
        assertTrue(errors.get(1), errors.get(1).contains("MalformedURLException"));
    }
}
