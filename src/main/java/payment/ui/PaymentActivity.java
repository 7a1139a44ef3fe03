/*
 * Base payment screen that restores a stored session, decides whether the incoming order is new,
 * and reports results back to the calling activity. onCreate loads the StorageFacade session,
 * applies the stored orientation, takes the order parameters from the session and builds the
 * Report tracker. If the order id and token repeat the last stored pair, the screen ends at once
 * with a pending result. Back presses either ask for confirmation or send a cancelled result
 * through PaymentResponseHandler, and onStop writes the session back.
 */
package payment.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.checkout.sdk.util.AnalyticsEvent;
import app.checkout.sdk.util.Logger;
import payment.api.AnalyticsApi;
import payment.api.ErrorCallback;
import app.report.model.Report;
import app.storage.facade.StorageFacade;

import java.util.HashMap;

public class PaymentActivity extends Activity {

  public static final String TAG = PaymentActivity.class.getName();
  public HashMap<String, String> orderParams;

  public Report eventTracker;

  public StorageFacade session;
  public PaymentResponseHandler responseHandler = new PaymentResponseHandler();

  public static String getTag() {
    return TAG;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.init(this);
    session = new StorageFacade();
    // The session is loaded before getOrientation and readExtras because both read from it, and
    // eventTracker is built after readExtras because it needs orderParams.
    session.load(this);
    try {
      // A stored orientation of 0, which is also the default, gives portrait; any other number
      // gives landscape.
      this.setRequestedOrientation(getOrientation() == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } catch (Exception ignore) {
    }
    readExtras();
    eventTracker = new Report(orderParams.get("appId"), "1.7.10", orderParams.get("orderId"), this, orderParams.get("source"));
  }

  @Override
  public void onStop() {
    super.onStop();
    session.save(PaymentActivity.this);
  }

  /**
   * Returns true when the parameters are missing or lack an order id or token. Otherwise it
   * returns true only if either value differs from the last stored pair, so an unchanged order id
   * and token give false.
   */
  public final boolean isNewOrder(HashMap<String, String> orderParams) {
    if (orderParams == null || !orderParams.containsKey("orderId") || !orderParams.containsKey("tokenData")) {
      return true;
    }
    String currentOrderId = orderParams.get("orderId");
    String currentOrderToken = orderParams.get("tokenData");
    String lastOrderID = session.get("lastOrderID", "");
    String lastTokenData = session.get("lastTokenData", "");
    return !lastOrderID.equals(currentOrderId) || !lastTokenData.equals(currentOrderToken);
  }

  public boolean shouldConfirmOnExit() {
    // An unset flag defaults to true; any stored value other than "true", ignoring case, turns the
    // confirmation off.
    return Boolean.parseBoolean(session.get("confirmOnExit", Boolean.TRUE.toString()));
  }

  public void readExtras() {
    handleExtras(false);
  }

  public void handleExtras(Boolean isOrderRequested) {
    Logger.debug(TAG, "Getting values from extras bundle");
    HashMap<String, String> sessionParams = session.getMap();
    if (sessionParams != null) {
      orderParams = sessionParams;
    }
    // A forced request or a new order records its id and token as the last seen pair, so a later
    // launch with the same pair is treated as a repeat.
    if (isOrderRequested || isNewOrder(orderParams)) {
      if (!orderParams.containsKey("orderCurrency")) {
        orderParams.put("orderCurrency", "INR");
      }
      
      session.put("lastOrderID",orderParams.get("orderId"));
      session.put("lastTokenData",orderParams.get("tokenData"));
      session.save(this);
    } else {
      // send PENDING result
      responseHandler = new PaymentResponseHandler();
      // A repeated order finishes this activity with PENDING instead of starting another payment.
      responseHandler.sendPendingResult(this);
    }
  }

  public int getOrientation() {
    return Integer.parseInt(session.get("orientation", "0"));
  }

  public String getStage() {
    return orderParams.containsKey("stage") ? orderParams.get("stage") : "PROD";
  }

  public void logPaymentEvent(String txStatus) {
    // txStatus must match an EventType constant name, otherwise valueOf throws
    // IllegalArgumentException.
    eventTracker.log(AnalyticsEvent.EventType.valueOf(txStatus), toString());
    String eventLog = eventTracker.toString();

    HashMap<String, String> statusParams = new HashMap<>();
    statusParams.put("eventLog", eventLog);

    Logger.debug(TAG, "Payment events Logged : " + eventLog);
    AnalyticsApi analyticsApi = new AnalyticsApi();
    // Analytics errors are only logged and do not change the payment result.
    analyticsApi.sendAnalytics(getApplicationContext(), getStage(), statusParams, null, new ErrorCallback() {
      @Override
      public void onError(String error) {
        Logger.debug(PaymentActivity.getTag(), "Analytics Error: " + error);
      }
    });
  }

  public void showExitDialog() {

    AlertDialog dialog = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle("Exiting payment")
        .setMessage("Are you sure you want to exit payment?")
        .setPositiveButton("Yes",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Yes sends the cancelled result first, then runs the default back handling, then
                // logs the exit and a CANCELLED payment event.
                responseHandler.sendCancelledResult(PaymentActivity.this);
                PaymentActivity.super.onBackPressed();
                eventTracker.log(AnalyticsEvent.EventType.NAV_BACK_EXIT, toString());
                logPaymentEvent(AnalyticsEvent.TxStatus.CANCELLED.toString());
              }

            })
        .setNegativeButton("No", null)
        .create();
    // The dialog is not shown when the activity is already finishing.
    if (!isFinishing()) {
      dialog.show();
    }
  }

  @Override
  public void onBackPressed() {
    if (this.shouldConfirmOnExit()) {
      this.showExitDialog();
    } else {
      this.responseHandler.sendCancelledResult(PaymentActivity.this);
    }
  }

}
