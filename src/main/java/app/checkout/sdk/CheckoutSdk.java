package app.checkout.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;

import com.cashfree.pg.ui.amazonpay.AmazonPayActivity;
import com.cashfree.pg.ui.gpay.GooglePayActivity;
import com.cashfree.pg.ui.phonepe.CFPhonePayActivity;
import com.cashfree.pg.ui.simulator.CFUPITestActivity;
import com.cashfree.pg.ui.upi.CFUPIPaymentActivity;
import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;

import app.checkout.sdk.util.AnalyticsEvent;
import app.checkout.sdk.util.IconUtils;
import app.checkout.sdk.util.OrderIdUtil;
import app.crash.CrashHandler;
import app.storage.facade.StorageFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckoutSdk {
    /**
     * Key-value store shared by every launch; the shown code never clears it, so keys from an
     * earlier checkout stay unless a later launch overwrites them.
     */
    public StorageFacade checkoutParams;
    /**
     * Empty string means unset; when non-empty it takes priority over the caller's appName as the
     * UPI client package in UPI mode.
     */
    public String upiClientPackage = "";

    public CheckoutSdk()
    {
        checkoutParams = new StorageFacade();
        // The crash handler is created once per instance and given this same store object.
        CrashHandler.create(this.checkoutParams);
    }

    /**
     * Lazy double-checked singleton: the outer null test skips locking once the instance exists,
     * and the inner test stops two threads that both saw null from creating two instances.
     */
    public static CheckoutSdk getInstance() {
        if (AnalyticsEvent.instance == null) { //if there is no instance available... create new one
            synchronized (CheckoutSdk.class) {
                if (AnalyticsEvent.instance == null) AnalyticsEvent.instance = new CheckoutSdk();
            }
        }
        return AnalyticsEvent.instance;
    }

    /**
     * Launches in NORMAL mode, which reaches the web checkout activity, and then records the two
     * theme colors and the hideOrderId flag in the store.
     */
    public void startCheckout(Activity context, Map<String, String> params, String token, String stage, String color1, String color2, boolean hideOrderId)
    {
        launchCheckout(context, params, token, stage, AnalyticsEvent.PaymentMode.NORMAL);
        this.checkoutParams.put("color1", color1);
        this.checkoutParams.put("color2", color2);
        this.checkoutParams.put("hideOrderId", hideOrderId);
    }

    public void fetchUpiApps(final Context context, final UpiAppsCallback func)
    {
        // The package query and icon loading run on a background thread, and the callback is
        // invoked on that same thread, so callers must switch to the UI thread before touching
        // views.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                //Get UPI apps
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("upi://pay"));
                final PackageManager packageManager = context.getPackageManager();

                final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                ArrayList<HashMap<String, String>> apps = new ArrayList<> ();

                for (ResolveInfo resolveInfo : list) {

                    HashMap<String, String> app = new HashMap<>();

                    final CharSequence appName = packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo);

                    Drawable icon = resolveInfo.activityInfo.loadIcon(packageManager);
                    byte[] iconData = IconUtils.toBytes(icon);

                    String packageName = resolveInfo.activityInfo.packageName;

                    // Each entry has three keys: id holds the package name, icon holds the icon
                    // bytes as a String, and displayName holds the app label.
                    app.put("id", packageName);
                    app.put("icon", new String(iconData));
                    app.put("displayName", appName.toString());
                    apps.add(app);
                }
                // Called once with the full list, which is empty when no installed app handles the
                // URI.
                func.onUpiAppsLoaded(apps);
            }
        });
    }

    /**
     * Records the network type, the host package and ANDROID_ID; launchCheckout calls this right
     * after saving the store and before starting the activity.
     */
    public void addDeviceInfo(Context context) {

        if(this.checkoutParams != null) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // A null active network is treated as no connection.
            if(activeNetworkInfo == null) {
                this.checkoutParams.put("network_type", "NOT CONNECTED");
            } else {
                // Any connected type other than TYPE_MOBILE, ethernet included, is recorded as
                // Wifi.
                boolean isMobile = activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

                this.checkoutParams.put("network_type", isMobile?"Mobile":"Wifi");
            }

            // The application context gives the host app's package name whichever Activity was
            // passed.
            Context appContext = context.getApplicationContext();
            String packageName = appContext.getPackageName();
            this.checkoutParams.put("package", packageName);

            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            this.checkoutParams.put("android_id", androidId);
        }
    }

    public void startUpiPayment(Activity context, Map<String, String> params, String token, String stage)
    {
        launchCheckout(context, params, token, stage, AnalyticsEvent.PaymentMode.UPI);
    }

    /**
     * Shows a message and returns without launching when a required field or the token is empty.
     * The intent and mode keys, including stage, are written before validation, so they reach the
     * store even when validation fails. In TEST stage for UPI and GPAY, params must be mutable
     * because a key is put into it.
     */
    public final void launchCheckout(Activity context, Map<String, String> params, String token, String stage, AnalyticsEvent.PaymentMode mode)
    {
        Intent intent;
        // Upper-casing once makes the stage test case-insensitive, e.g. "test" becomes "TEST" and
        // selects the simulator; any other value selects the live activities.
        String stageUpper = stage.toUpperCase();

        // Only these wrapper tags are kept as source; any other value, or no source, becomes
        // app-sdk.
        List<String> allowedSources = Arrays.asList(
                "flutter-android",
                "react-native-android",
                "cordova-android",
                "xamarin-android"
        );

                if(mode == AnalyticsEvent.PaymentMode.UPI)
                {
                    if(stageUpper.equals("TEST"))
                    {
                        // This key is written to the caller's map, not the store, so it reaches
                        // the store through the copy loop below.
                        params.put("testUPIPaymentMode", "upi");
                        intent = new Intent(context, CFUPITestActivity.class);
                    }
                    else
                    {
                        intent = new Intent(context, CFUPIPaymentActivity.class);
                    }
                    // Example: with upiClientPackage "" and appName present, appName's value is
                    // stored; if both are absent, any earlier upiClientPackage value stays in the
                    // store.
                    if(!this.upiClientPackage.equals(""))
                    {
                        this.checkoutParams.put("upiClientPackage", this.upiClientPackage);
                    }
                    else if (params.containsKey("appName"))
                    {
                        this.checkoutParams.put("upiClientPackage", params.get("appName"));
                    }
                }
                else if(mode == AnalyticsEvent.PaymentMode.AMAZON_PAY)
                {
                    intent = new Intent(context, AmazonPayActivity.class);

                    this.checkoutParams.put("paymentCode", "amazonpay");
                    this.checkoutParams.put("testUPIPaymentMode", "amazonpay");
                }
                else if(mode == AnalyticsEvent.PaymentMode.GPAY)
                {
                    if(stageUpper.equals("TEST"))
                    {
                        params.put("testUPIPaymentMode", "gpay");
                        intent = new Intent(context, CFUPITestActivity.class);
                    }
                    else
                    {
                        intent = new Intent(context, GooglePayActivity.class);
                    }

                    this.checkoutParams.put("paymentMode", "gpay");
                }
                else if(mode == AnalyticsEvent.PaymentMode.PHONE_PAY)
                {
                    intent = new Intent(context, CFPhonePayActivity.class);
                }
                else
                {
                    // NORMAL, and any mode not matched above, opens the web checkout activity.
                    intent = new Intent(context, CFPaymentActivity.class);
                }

                this.checkoutParams.put("stage", stageUpper);

                // Checked in this order and only the first failure is reported, e.g. missing
                // orderId and customerEmail shows only "orderId not provided".
                String []requiredParams = {"appId","orderId","orderAmount", "customerEmail", "customerPhone"};

                boolean isValidParams = true;

                for (String param : requiredParams) {
                    if (!params.containsKey(param) || params.get(param) == null || params.get(param).isEmpty()) {
                        isValidParams = false;
                        OrderIdUtil.showMessage(context, param + " not provided");
                        break;
                    }
                }

                if (isValidParams) {

                    // Caller params are copied after the mode-specific keys, so a caller key of
                    // the same name overwrites them (e.g. "testUPIPaymentMode"); the caller's
                    // "source" is checked after the copy.
                    for (String key : params.keySet()) {
                        this.checkoutParams.put(key, params.get(key));
                    }

                    // Example: a caller source of "ionic-android" is first copied by the loop and
                    // then overwritten here with app-sdk.
                    if(params.containsKey("source") && allowedSources.contains(params.get("source")))
                    {
                        this.checkoutParams.put("source", params.get("source"));
                    }
                    else {
                        this.checkoutParams.put("source", "app-sdk");
                    }
                    // finally store token
                    this.checkoutParams.put("tokenData", token);

                    // The token is already in the store at this point, so an empty token is stored
                    // even though nothing is saved or launched.
                    if (token.isEmpty()) {
                        OrderIdUtil.showMessage(context, "Please provide a valid token");
                    } else {
                        this.checkoutParams.save(context);
                        this.addDeviceInfo(context);
                        // The result comes back to the calling Activity's onActivityResult with
                        // AnalyticsEvent.requestCode.
                        context.startActivityForResult(intent, AnalyticsEvent.requestCode);
                    }
                }
    }

    /**
     * Receives the list built by fetchUpiApps on its background thread.
     */
    public interface UpiAppsCallback {
        public void onUpiAppsLoaded(ArrayList<HashMap<String, String>> apps);
    }
}
