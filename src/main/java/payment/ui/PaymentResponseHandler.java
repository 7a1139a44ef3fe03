/*
 * Turns payment outcomes into the activity result and ends the activity. handleResult passes on
 * any response that carries txStatus, adding the stored order id when it is absent, and replaces
 * any other response with a generic failure. The cancelled, failed and pending senders each build
 * their own map. Every path ends in finishWithResult, which copies the map into intent extras,
 * picks the result code, clears the stored session and finishes the activity.
 */
package payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.checkout.sdk.util.AnalyticsEvent;
import app.checkout.sdk.util.OrderIdUtil;
import app.storage.facade.StorageFacade;

import java.util.HashMap;
import java.util.Map;

public class PaymentResponseHandler {

  public void handleResult(Activity activity, Map<String, String> response) {
    if ((response != null) && response.containsKey("txStatus")) {
      Log.d("CFResponseHandler", "Payment " + response.get("txStatus"));
      if (!response.containsKey("orderId")) {
        // The order id comes from storage only when the response has none, so an id already in the
        // response is kept.
        String orderId = OrderIdUtil.getOrderId(new StorageFacade());
        if (orderId != null) {
          response.put("orderId", orderId);
        }
      }
      finishWithResult(activity, response);
    } else {
      Log.d("CFResponseHandler", "Payment failed");
      sendFailedResult(activity, null);
    }
  }

  public void sendCancelledResult(Activity activity) {
    HashMap<String, String> responseParams = new HashMap<String, String>();
    String orderId = OrderIdUtil.getOrderId(new StorageFacade());
    if (orderId != null) {
      responseParams.put("orderId", orderId);
    }
    responseParams.put("txStatus", AnalyticsEvent.TxStatus.CANCELLED.name());
    finishWithResult(activity, responseParams);
  }

  public final void sendFailedResult(Activity activity, String message) {
    HashMap<String, String> responseParams = new HashMap<>();
    String orderId = OrderIdUtil.getOrderId(new StorageFacade());
    if (orderId != null) {
      responseParams.put("orderId", orderId);
    }
    responseParams.put("txStatus", AnalyticsEvent.TxStatus.FAILED.name());
    // A null or empty message falls back to a fixed text.
    responseParams.put("txMsg", (message == null || message.isEmpty()) ? "Unable to process your request" : message);
    finishWithResult(activity, responseParams);
  }

  public void sendPendingResult(Activity activity) {
    HashMap<String, String> responseParams = new HashMap<String, String>();
    StorageFacade storage = new StorageFacade();
    // This sender loads the storage from the activity before reading the order id; the other
    // senders read from a newly created facade without loading it.
    storage.load(activity);
    String orderId = OrderIdUtil.getOrderId(storage);
    if (orderId != null) {
      responseParams.put("orderId", orderId);
    }
    responseParams.put("txStatus", AnalyticsEvent.TxStatus.PENDING.name());
    finishWithResult(activity, responseParams);
  }

  public final void finishWithResult(Activity activity, Map<String, String> responseParams) {
    Intent intent = new Intent();
    intent.putExtra("type", "CashFreeResponse");
    for (Map.Entry<String,String> entry : responseParams.entrySet()) {
      intent.putExtra(entry.getKey(), entry.getValue());
    }
    // Expects a txStatus entry. SUCCESS, INCOMPLETE and PENDING, in any letter case, give
    // RESULT_OK; every other status, such as CANCELLED or FAILED, gives RESULT_CANCELED.
    activity.setResult(
        (responseParams.get("txStatus").equalsIgnoreCase(AnalyticsEvent.TxStatus.SUCCESS.name())
            || responseParams.get("txStatus").equalsIgnoreCase(AnalyticsEvent.TxStatus.INCOMPLETE.name())
            || responseParams.get("txStatus").equalsIgnoreCase(AnalyticsEvent.TxStatus.PENDING.name()))
            ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
    StorageFacade storage = new StorageFacade();
    // The session is cleared and saved after the result is set, so a later launch starts without
    // the stored order.
    storage.clearSession();
    storage.save(activity);
    activity.finish();
  }
}
