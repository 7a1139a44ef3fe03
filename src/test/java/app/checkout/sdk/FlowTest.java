/*
 * Base for the Robolectric flow tests. Before each test it starts a GatewayServer, points both the
 * test and prod gateway properties at it, nulls the AnalyticsEvent, MemoryStorage and ApiClient
 * singletons, and builds MerchantActivity. After each test it stops the server and restores the
 * crash handler saved in set-up. Its helpers drive a payment: startedScreen builds what the
 * merchant launched, payInApp answers the external app, chooseItem and pressYes tap dialogs, and
 * result hands the outcome back. waitFor and idleFor move the main looper so queued and delayed
 * work runs.
 */
package app.checkout.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import app.checkout.example.MerchantActivity;
import app.checkout.sdk.network.http.ApiClient;
import app.checkout.sdk.util.AnalyticsEvent;
import app.storage.prefs.MemoryStorage;
import gateway.GatewayServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared set-up of the tests: the gateway stand-in, a fresh SDK state, the README's merchant
 * Activity, and helpers that run a started payment screen to its result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FlowTest {
    public GatewayServer gateway;
    public MerchantActivity merchant;
    public Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void setUpFlow() throws Exception {
        // The port argument is 0; url() is the address the SDK must be pointed at.
        gateway = new GatewayServer(0);
        // Saved before MerchantActivity is built, because building it can install the SDK's crash
        // handler, which tear-down then undoes.
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        System.setProperty("checkout.gateway.test", gateway.url());
        System.setProperty("checkout.gateway.prod", gateway.url());
        // Nulling these static instances gives each test fresh events, session and HTTP client
        // instead of state left by an earlier test.
        AnalyticsEvent.instance = null;
        MemoryStorage.inst = null;
        ApiClient.instance = null;
        merchant = Robolectric.buildActivity(MerchantActivity.class).setup().get();
    }

    @After
    public void tearDownFlow() {
        gateway.stop();
        // each CheckoutSdk installs a CrashHandler
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * A minimal set of params that passes the SDK's checks; tests remove or override single fields
     * to reach other branches.
     */
    public static HashMap<String, String> order(String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "APP1");
        params.put("orderId", orderId);
        params.put("orderAmount", "250");
        params.put("customerEmail", "a@b.in");
        params.put("customerPhone", "9876543210");
        return params;
    }

    /** Runs the screen that the merchant's last CheckoutSdk call started. */
    public <T extends Activity> T startedScreen() {
        // getNextStartedActivityForResult consumes the launch, so a second call returns the
        // merchant's next launch. Building the screen with that same intent hands it the extras
        // the SDK put there.
        Intent intent = shadowOf(merchant).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) classOf(intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static Class<?> classOf(Intent intent) {
        try {
            // A class name that does not load fails the test as an AssertionError rather than a
            // checked exception.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 s, running queued main-looper work on each pass before checking, then
        // sleeping 5 ms so background threads can progress; at the end it fails with "timed out".
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    public static void idleFor(long millis) {
        // Advances the main looper's clock, so delayed posts that fall due in that window run,
        // such as the verify retries and OTP countdown in the tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the screen to finish, hands its result to the merchant, and returns it. */
    public Intent result(Activity screen, String txStatus) {
        // Finishing is taken as the sign that the screen has set its result.
        waitFor(screen::isFinishing);
        Intent data = shadowOf(screen).getResultIntent();
        // Delivers the result to the merchant's onActivityResult, which sets statusView to
        // "Payment " plus the status, as checked below.
        shadowOf(merchant).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), data);
        assertEquals(txStatus, data.getStringExtra("txStatus"));
        assertEquals("Payment " + txStatus, merchant.statusView.getText().toString());
        return data;
    }

    /**
     * Waits for the screen to open a payment app, plays the bank's answer on the order (none
     * leaves it pending), returns to the screen, and gives the intent that opened the app.
     */
    public Intent payInApp(Activity screen, String orderId, String bankAnswer) {
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent app = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Settling before the screen gets control back means its verify call already sees the
        // bank's answer.
        if (bankAnswer != null) gateway.settle(gateway.order("APP1", orderId), bankAnswer);
        // Returns with RESULT_OK and no data; the tests' outcomes differ only through the answer
        // settled at the gateway.
        shadowOf(screen).receiveResult(app, Activity.RESULT_OK, null);
        return app;
    }

    public static void chooseItem(int position) {
        // Uses the most recently shown dialog, so it must run after the chooser or outcome list is
        // on screen.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.getListView();
        shadowOf(list).performItemClick(position);
    }

    public static void pressYes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Installs an app that takes upi://pay links (and, with no action, the PhonePe check's intent). */
    public static void installUpiApp(String packageName, String label, long versionCode) {
        // The label and version on the package info are what the app list and version checks read
        // back.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        info.setLongVersionCode(versionCode);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".PayActivity";
        resolve.activityInfo.applicationInfo = app;
        resolve.nonLocalizedLabel = label;
        var pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // Registered under both an ACTION_VIEW intent and an action-less intent with the same
        // data, so a query matches either way.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), resolve);
        pm.addResolveInfoForIntent(new Intent().setData(Uri.parse("upi://pay")), resolve);
    }
}
