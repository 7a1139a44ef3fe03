/*
 * Web checkout screen. onCreate styles the toolbar from session values and loads the gateway's
 * checkout page into a WebView by POSTing the form-encoded order. In parallel it fetches a utility
 * script, which runJsUtil injects once both the page and the script are ready. The page talks back
 * through four JavaScript bridges: the payment result goes to responseHandler, OTP and customer ID
 * requests open fragments, and UPI app queries are answered from the package manager. Values the
 * fragments produce are pushed into the page through runInPage.
 */
package com.cashfree.pg.ui.web_checkout;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.checkout.sdk.LayoutIds;
import app.checkout.sdk.ViewIds;
import app.checkout.sdk.network.http.ApiClient;
import app.checkout.sdk.otp.detector.SmsOtpDetector;
import app.checkout.sdk.util.Logger;
import app.payment.webbridge.CustomerIdCallback;
import app.payment.webbridge.CustomerIdForwarder;
import app.payment.webbridge.OtpDisplayCallback;
import app.payment.webbridge.OtpScreenInterface;
import app.payment.webbridge.PaymentResponseBridge;
import app.payment.webbridge.PaymentResultCallback;
import app.payment.webbridge.WebIntentJsInterface;
import app.upi.ui.CustomerIdFragment;
import app.upi.ui.OtpFragment;
import app.upi.ui.ToolbarStyler;
import payment.api.CreateOrderApi;
import payment.api.ErrorCallback;
import payment.api.JsUtilApi;
import payment.api.SuccessCallback;
import payment.ui.PaymentActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Web checkout: the gateway's checkout page, posted with the order, in a WebView whose bridges
 * hand the payment result, the OTP and customer ID screens and the UPI apps to this screen.
 */
public class CFPaymentActivity extends PaymentActivity implements PaymentResultCallback,
    WebIntentJsInterface.WebIntentHost, OtpDisplayCallback, CustomerIdCallback {

  public WebView webView;
  public ToolbarStyler toolbarStyler;
  public OtpFragment otpFragment;
  public CustomerIdFragment customerIdFragment;
  /**
   * Script text from JsUtilApi. It is null until that call succeeds, and it stays null if the call
   * fails.
   */
  public String jsUtil;
  /**
   * Set by onPageFinished; together with jsUtil it gates runJsUtil.
   */
  public boolean pageLoaded;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A repeated order has already finished with PENDING.
    if (isFinishing()) {
      return;
    }
    setContentView(LayoutIds.checkoutLayout);
    toolbarStyler = new ToolbarStyler(findViewById(ViewIds.toolbar));
    // Missing colour keys are passed as "", and hideOrderId is true only when the stored text
    // parses as true.
    toolbarStyler.applyColors(session.get("color1", ""), session.get("color2", ""),
        Boolean.parseBoolean(session.get("hideOrderId", "false")));
    toolbarStyler.setOrderDetails(orderParams);

    webView = findViewById(ViewIds.checkoutViewId);
    webView.getSettings().setJavaScriptEnabled(true);
    // The second argument is the global name the page's JavaScript uses to reach each bridge
    // object.
    webView.addJavascriptInterface(new PaymentResponseBridge(this), "PaymentBridge");
    webView.addJavascriptInterface(new WebIntentJsInterface(this), "AppIntent");
    webView.addJavascriptInterface(new OtpScreenInterface(this), "OtpBridge");
    webView.addJavascriptInterface(new CustomerIdForwarder(this), "CustomerIdBridge");
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        // onPageFinished can fire for every page the WebView finishes, and each time it reruns the
        // script once the script has arrived.
        pageLoaded = true;
        runJsUtil();
      }
    });

    JsUtilApi jsUtilApi = new JsUtilApi();
    // The script fetch and the page load race each other, and whichever finishes second makes
    // runJsUtil actually run the script.
    jsUtilApi.send(this, getStage(), orderParams.get("appId"), new SuccessCallback() {
      @Override
      public void onSuccess(String response) {
        jsUtil = response;
        runJsUtil();
      }
    }, new ErrorCallback() {
      @Override
      public void onError(String error) {
        Logger.error(TAG, "Utility script not loaded: " + error);
      }
    });
    // For TEST the path is billpay/checkout/post/submit under the base URL; for other stages it is
    // checkout/post/submit.
    String checkoutUrl = jsUtilApi.baseUrl(getStage()) + ("TEST".equals(getStage()) ? "billpay/" : "") + "checkout/post/submit";
    // The order is built as a UPI order and sent as a UTF-8 form body, so the page opens already
    // bound to this order.
    String order = ApiClient.formEncode(new CreateOrderApi().buildParams(CreateOrderApi.PaymentMode.UPI, orderParams));
    webView.postUrl(checkoutUrl, order.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Runs the gateway's utility script in the page once both have loaded.
   */
  public void runJsUtil() {
    if (pageLoaded && jsUtil != null) {
      webView.evaluateJavascript(jsUtil, null);
    }
  }

  /**
   * JavaScript bridge callbacks do not arrive on the main thread, and WebView calls must run
   * there, so scripts are posted to it.
   */
  public void runInPage(final String script) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        webView.evaluateJavascript(script, null);
      }
    });
  }

  @Override
  public void onPaymentResult(final Map<String, String> transactionMap) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        responseHandler.handleResult(CFPaymentActivity.this, transactionMap);
      }
    });
  }

  @Override
  public void hideActionUI() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (customerIdFragment != null) {
          // commitAllowingStateLoss keeps the removal from throwing if the activity state has
          // already been saved.
          getFragmentManager().beginTransaction().remove(customerIdFragment).commitAllowingStateLoss();
          customerIdFragment = null;
        }
      }
    });
  }

  @Override
  public void launchApp(String appPackageName, String activityName) {
    startActivity(new Intent().setClassName(appPackageName, activityName));
  }

  @Override
  public List<ResolveInfo> getUpiApps(String paymentApp) {
    return getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0);
  }

  @Override
  public String getAppName(ApplicationInfo applicationInfo) {
    return getPackageManager().getApplicationLabel(applicationInfo).toString();
  }

  @Override
  public Drawable getAppIcon(ApplicationInfo applicationInfo) {
    return getPackageManager().getApplicationIcon(applicationInfo);
  }

  @Override
  public void onOtpDisplay(final int seconds, final int length) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Each OTP request builds a new fragment and replaces the stored reference, and
        // onActivityResult forwards SMS consent results to that fragment.
        otpFragment = new OtpFragment(length, seconds);
        otpFragment.setEventTracker(eventTracker);
        otpFragment.setListener(new OtpFragment.OtpListener() {
          @Override
          public void onOtpSubmitted(String otp) {
            // JSONObject.quote produces a quoted, escaped JavaScript string, so an OTP like 12"3
            // is passed as "12\"3" instead of breaking the call.
            runInPage("fillOtp(" + JSONObject.quote(otp) + ")");
          }
        });
        otpFragment.show(getFragmentManager(), "otp");
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only SMS consent results (request code 1021) go to the OTP fragment, and they are dropped
    // when no OTP screen has been shown.
    if (requestCode == SmsOtpDetector.SMS_CONSENT_REQUEST && otpFragment != null) {
      otpFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void showCustIdUI(final String paymentAppName) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        customerIdFragment = new CustomerIdFragment();
        customerIdFragment.setRememberLabel(paymentAppName);
        // The current page URL and the session storage are handed to the fragment. Its restore and
        // navigate callbacks then drive the page through fillCustomerId and submitCustomerId.
        customerIdFragment.setMerchantUrl(webView.getUrl());
        customerIdFragment.setStorage(session);
        customerIdFragment.setEventTracker(eventTracker);
        customerIdFragment.setListener(new CustomerIdFragment.Listener() {
          @Override
          public void onCustomerIdRestored(String customerId, String merchantUrl) {
            runInPage("fillCustomerId(" + JSONObject.quote(customerId) + ")");
          }

          @Override
          public void onNavigate(String merchantUrl) {
            runInPage("submitCustomerId()");
          }
        });
        // replace puts the fragment in the customer ID container, dropping any fragment already
        // there.
        getFragmentManager().beginTransaction()
            .replace(ViewIds.customerIdContainer, customerIdFragment).commitAllowingStateLoss();
      }
    });
  }

  @Override
  public void onCustIDValueChange(String customerIdValue) {
    // Ignored until showCustIdUI has created the fragment, and again after hideActionUI has
    // removed it.
    if (customerIdFragment != null) {
      customerIdFragment.setCustomerId(customerIdValue);
    }
  }

  @Override
  public void loginTriggered() {
    // This is also a no-op when no customer ID fragment is shown.
    if (customerIdFragment != null) {
      customerIdFragment.handleRememberChoice();
    }
  }
}
