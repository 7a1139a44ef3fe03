/*
 * Abstract activity that runs a server-backed payment flow on top of the base payment screen.
 * createOrder sends the order, and orderCreateListener stores the returned transaction id and
 * token in orderParams before handing the response to the subclass through onOrderCreated.
 * verifyPayment asks for the status; verifyListener retries non-final statuses and passes final
 * ones to onPaymentResponse, which either finishes with the result or falls back to cancelPayment
 * and then finishWithCancelled. The callbacks share one progress dialog, the paymentInProgress
 * flag, currentStep and retryCount. Results leave through this class's own static
 * finishWithResult, which always reports RESULT_OK.
 */
package payment.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import app.checkout.sdk.util.AnalyticsEvent;
import app.checkout.sdk.util.Logger;
import app.checkout.sdk.util.OrderIdUtil;
import payment.api.CancelOrderApi;
import payment.api.CreateOrderApi;
import payment.api.ErrorCallback;
import payment.api.SuccessCallback;
import payment.api.VerifyOrderApi;
import app.storage.facade.StorageFacade;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProcessPaymentActivity extends PaymentActivity {

  /**
   * getClass().getName() gives the concrete subclass name, so log lines carry that name.
   */
  public final String logTag = getClass().getName();

  public CreateOrderApi.PaymentMode orderRequest;

  public ProgressDialog progressDialog;

  public boolean paymentInProgress;
  /**
   * The delayed verification retry runs only while this is VERIFY, and every path here that
   * produces a final response sets it to FINISHED.
   */
  public ProcessPaymentActivity.PaymentStep currentStep = null;

  public boolean loaderDismissed;

  /**
   * Counts verification retries for the whole activity; it is only ever incremented, so the limit
   * of five covers all verifyPayment calls together.
   */
  public int retryCount;

  public enum PaymentStep {CREATE, OPEN, VERIFY, CANCEL, FINISHED}

  @Override
  public boolean shouldConfirmOnExit() {
    return Boolean.parseBoolean(session.get("confirmOnExit", Boolean.TRUE.toString()));
  }

  @Override
  public int getOrientation() {
    return Integer.parseInt(session.get("orientation", "0"));
  }

  @Override
  public String getStage() {
    // Unlike the parent, the stage comes from the stored session rather than orderParams, with
    // PROD as the default.
    return session.get("stage", "PROD").toString();
  }

  /**
   * Called by orderCreateListener after the transaction id and token are stored in orderParams;
   * any exception it throws is reported as a failed order creation.
   */
  public abstract void onOrderCreated(JSONObject response) throws NoSuchAlgorithmException, JSONException;

  /**
   * Payment Flow
   */

  public void cancelPayment() {
    try {
      showLoader("", "Please wait...");
    } catch (Exception ignore) {
      // A loader that cannot be shown only records DLG_EXP_CANCEL, and the cancel request is still
      // sent.
      eventTracker.log(AnalyticsEvent.EventType.DLG_EXP_CANCEL, toString());
    }
    eventTracker.log(AnalyticsEvent.EventType.CANCEL_TRANSACTION_REQUEST, toString());
    CancelOrderApi cancelOrderApi = new CancelOrderApi();
    // Success and error both end in finishWithCancelled, so the caller gets CANCELLED whatever the
    // cancel request returns; the error path also records the failure message.
    cancelOrderApi.send(this, getStage(), orderRequest, orderParams, new SuccessCallback() {
      @Override
      public void onSuccess(String response) {
        Logger.debug(logTag, response);
        currentStep = PaymentStep.FINISHED;
        eventTracker.log(AnalyticsEvent.EventType.CANCEL_TRANSACTION_SUCCESS, toString());
        progressDialog.dismiss();
        ProcessPaymentActivity.this.finishWithCancelled();
      }
    }, new ErrorCallback() {
      @Override
      public void onError(String errorMessage) {
        currentStep = PaymentStep.FINISHED;
        eventTracker.addEvent(AnalyticsEvent.EventType.CANCEL_TRANSACTION_FAILURE, toString(),
            Collections.singletonMap("failure_message", errorMessage));
        progressDialog.dismiss();
        ProcessPaymentActivity.this.finishWithCancelled();
      }
    });
  }

  public void finishWithCancelled() {
    currentStep = PaymentStep.FINISHED;
    logPaymentEvent(AnalyticsEvent.TxStatus.CANCELLED.name());
    String message = "Unable to process payment.";
    String orderId;
    Logger.debug(logTag, "message = " + message);
    HashMap<String, String> responseParams = new HashMap<>();
    orderId = OrderIdUtil.getOrderId(session);
    if (orderId != null) {
      responseParams.put("orderId", orderId);
    }
    responseParams.put("txStatus", AnalyticsEvent.TxStatus.CANCELLED.toString());
    // This calls the static finishWithResult of this class, which always sets RESULT_OK, not the
    // handler's status-based result code.
    ProcessPaymentActivity.finishWithResult(this, responseParams);
  }

  public void verifyPayment() {
    Logger.debug(logTag, "verifying Payment ....");
    // The flag is set before the request and cleared by verifyListener or
    // createOrderErrorListener.
    markPaymentInProgress();
    eventTracker.log(AnalyticsEvent.EventType.VERIFY_TRANSACTION_REQUEST, toString());
    try {
      showLoader("Checking", "Please wait while we check the status of your payment.");
    } catch (Exception ignored) {
      eventTracker.log(AnalyticsEvent.EventType.DLG_EXP_VERIFY, toString());
    }
    VerifyOrderApi verifyOrderApi = new VerifyOrderApi();
    // Errors go to createOrderErrorListener, the same listener that order creation uses.
    verifyOrderApi.send(getApplicationContext(), getStage(), orderRequest, orderParams, verifyListener, createOrderErrorListener);
  }

  public void createOrder(CreateOrderApi.PaymentMode paymentMode) {
    eventTracker.log(AnalyticsEvent.EventType.CREATE_ORDER_REQUEST, toString());
    try {
      showLoader("Initiating Payment", "Please wait...");
    } catch (Exception ignored) {
      eventTracker.log(AnalyticsEvent.EventType.DLG_EXP_CREATE_ORDER, toString());
    }
    markPaymentInProgress();
    CreateOrderApi createOrderApi = new CreateOrderApi();
    // The response goes to orderCreateListener, and errors go to createOrderErrorListener.
    createOrderApi.send(this, getStage(), paymentMode, orderParams, orderCreateListener, createOrderErrorListener);
  }

  public void handleFailure(String cause, boolean showToast) {
    HashMap<String, String> responseParams = new HashMap<>();
    String orderId = OrderIdUtil.getOrderId(session);
    if (orderId != null) {
      responseParams.put("orderId", orderId);
    }
    responseParams.put("txMsg", cause);
    // This map goes through onPaymentResponse, which treats FAILED as final, so it logs the status
    // and finishes with this map.
    responseParams.put("txStatus", "FAILED");

    Logger.debug(logTag, "failureResponse = " + cause);

    if (showToast) {
      showToast(this, "Payment failed.");
    }

    onPaymentResponse(responseParams);
  }

  /**
   * Shows the loading dialog
   *
   * @param title       Title to be shown on dialog
   * @param initMessage Message to be displayed
   */
  public void showLoader(String title, String initMessage) {
    Logger.debug(logTag, "Loader title : " + title + ", msg : " + initMessage);
    if (!isFinishing()) {
      // A single dialog is reused. It is built once as non-cancelable, and later calls change its
      // title and message only while it is hidden, so a call made while it is showing keeps the
      // old text.
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(initMessage);
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            loaderDismissed = false;
          }
        });

      } else if (!progressDialog.isShowing()) {

        progressDialog.setTitle(title);
        progressDialog.setMessage(initMessage);
      }
      progressDialog.show();
    }
  }

  public void showToast(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  public SuccessCallback verifyListener = new SuccessCallback() {
    @Override
    public void onSuccess(String response) {
      Logger.debug(logTag, "On Response payment verification" + response);
      clearPaymentInProgress();
      HashMap<String, String> responseParams = new HashMap<>();
      try {
        JSONObject responseJson = new JSONObject(response);

        // Any status other than SUCCESS, FAILURE, FAILED or CANCELLED, compared exactly, counts as
        // not yet final and triggers a retry while fewer than five have run.
        if (!responseJson.get("txStatus").equals(AnalyticsEvent.TxStatus.SUCCESS.name())
            && !responseJson.get("txStatus").equals(AnalyticsEvent.TxStatus.FAILURE.name())
            && !responseJson.get("txStatus").equals(AnalyticsEvent.TxStatus.FAILED.name())
            && !responseJson.get("txStatus").equals(AnalyticsEvent.TxStatus.CANCELLED.name())
        ) {
          // Counts 0 to 4 pass this check and are each raised by one, so at most five retries run.
          // Once the count is 5, a non-final response falls through to onPaymentResponse, which
          // cancels the payment.
          if (getRetryCount(ProcessPaymentActivity.this) < 5) {
            incrementRetryCount(ProcessPaymentActivity.this);
            Logger.debug(logTag, "paymentVerification retryCount : " + getRetryCount(ProcessPaymentActivity.this));
            eventTracker.log(AnalyticsEvent.EventType.VERIFY_TRANSACTION_RETRYING, toString());

            // The retry waits 2500 ms on a Handler for the current thread and re-verifies only if
            // currentStep is still VERIFY, so a flow that has finished in the meantime is left
            // alone.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                if (currentStep == PaymentStep.VERIFY) {
                  verifyPayment();
                }
              }
            }, 2500);
            // Returning here keeps the loader showing and skips result handling until the retry
            // answers.
            return;
          }
        }
        // Every JSON field is copied as a string, so the caller receives the full verification
        // response.
        for (Iterator<String> keys = responseJson.keys(); keys.hasNext(); ) {
          String k = keys.next();
          if (k != null) {
            responseParams.put(k, responseJson.get(k).toString());
          }
        }
        progressDialog.dismiss();
        eventTracker.log(AnalyticsEvent.EventType.VERIFY_TRANSACTION_SUCCESS, toString());
        onPaymentResponse(responseParams);
      } catch (JSONException e) {
        e.printStackTrace();
        eventTracker.addEvent(AnalyticsEvent.EventType.VERIFY_TRANSACTION_FAILURE, toString(),
            Collections.singletonMap("failure_message", e.getMessage()));
        Logger.error(logTag, "onResponse(): Error in verification response JSON");
        // Malformed JSON or a missing txStatus field ends as a FAILED result through
        // handleFailure.
        handleFailure("Error in payment verification", false);
      }
    }
  };

  public SuccessCallback orderCreateListener = new SuccessCallback() {
    @Override
    public void onSuccess(String response) {
      Logger.debug(logTag, "Order Create Response received");
      clearPaymentInProgress();
      // The loader is dismissed before parsing, so it is gone on every outcome, including
      // failures.
      progressDialog.dismiss();
      try {
        JSONObject responseJson = new JSONObject(response);
        if (responseJson.get("status").equals("OK")) {
          Logger.debug(logTag, "Order created successfully");
          // The transaction id and the jwtToken value are stored in orderParams under
          // "transactionId" and "token" before onOrderCreated runs, so later requests built from
          // orderParams carry them.
          orderParams.put("transactionId", responseJson.getString("transactionId"));
          orderParams.put("token", responseJson.getString("jwtToken"));
          eventTracker.log(AnalyticsEvent.EventType.CREATE_ORDER_SUCCESS, toString());
          onOrderCreated(responseJson);
        } else {
          Logger.debug(logTag, "Order creation failed");
          // A non-OK status takes its failure text from the "message" field; if that field is
          // missing, the catch below reports a generic failure instead.
          String error = responseJson.getString("message");
          eventTracker.addEvent(AnalyticsEvent.EventType.CREATE_ORDER_FAILURE, toString(),
              Collections.singletonMap("failure_message", error));
          handleFailure(error, false);
        }
      } catch (Exception e) {
        e.printStackTrace();
        eventTracker.addEvent(AnalyticsEvent.EventType.CREATE_ORDER_FAILURE, toString(),
            Collections.singletonMap("failure_message", "Unable to process this request"));
        handleFailure("Unable to process this request", false);
      }
    }
  };


  @Override
  public void onBackPressed() {
    // With confirmation on, Yes cancels through the cancel request rather than finishing at once;
    // with it off, the cancel request starts immediately. This override never calls the parent's
    // back handling.
    if (this.shouldConfirmOnExit()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      builder.setTitle("Exiting payment");
      builder.setMessage("Are you sure you want to exit payment?");
      builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              Logger.debug(logTag, "onBackPressed");
              ProcessPaymentActivity.this.cancelPayment();
            }
          });
      builder.setNegativeButton("No", null);
      Dialog dialog = builder.create();
      if (!isFinishing()) {
        dialog.show();
      }

    } else {
      Logger.debug(logTag, "onBackPressed");
      cancelPayment();
    }
  }

  public ErrorCallback createOrderErrorListener = new ErrorCallback() {
    @Override
    public void onError(String msg) {
      // Shared by order creation and verification. Both are recorded as a
      // VERIFY_TRANSACTION_FAILURE event and end as FAILED with a fixed message.
      progressDialog.dismiss();
      clearPaymentInProgress();
      eventTracker.addEvent(AnalyticsEvent.EventType.VERIFY_TRANSACTION_FAILURE, toString(),
          Collections.singletonMap("failure_message", msg));
      handleFailure("Unable to process request.", false);
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The reference is cleared only when the dialog was showing.
    if ((progressDialog != null) && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Stored under "PAYMENT_IN_PROGRESS"; nothing in this class reads it back.
    outState.putBoolean("PAYMENT_IN_PROGRESS", paymentInProgress);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();

  }

  @Override
  public void onStop() {
    super.onStop();

    // The dialog is dismissed without clearing the reference, so showLoader can show the same
    // dialog again.
    if ((progressDialog != null) && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  public void markPaymentInProgress() {
    this.paymentInProgress = true;
  }

  public void clearPaymentInProgress() {
    this.paymentInProgress = false;
  }

  /**
   * Follows the same steps as the handler's finishWithResult but always sets RESULT_OK, whatever
   * txStatus holds, before clearing and saving the stored session and finishing the activity.
   */
  public static void finishWithResult(Activity activity, Map<String, String> responseParams) {
    Intent intent = new Intent();
    intent.putExtra("type", "CashFreeResponse");
    for (Map.Entry<String, String> entry : responseParams.entrySet()) {
      intent.putExtra(entry.getKey(), entry.getValue());
    }
    activity.setResult(Activity.RESULT_OK, intent);
    StorageFacade storage = new StorageFacade();
    storage.clearSession();
    storage.save(activity);
    activity.finish();
  }

  public static void configureScreen(Activity activity, int orientation) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        // Shows the action bar's home button as up. A missing bar only logs a message.
        Objects.requireNonNull(activity.getActionBar()).setDisplayHomeAsUpEnabled(true);
      } catch (Exception nullActionBar) {
        Logger.debug(activity.getClass().getName(), "Action bar not available");
      }
    }
    try {
      // 0 gives portrait and any other value gives landscape, the same mapping onCreate uses.
      if (orientation == 0) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
    } catch (Exception ignore) {
    }
  }

  public void onPaymentResponse(Map<String, String> response) {
    currentStep = PaymentStep.FINISHED;
    // Only SUCCESS, FAILURE or FAILED, in any letter case, finish with the response. Anything
    // else, including CANCELLED, PENDING or a missing txStatus, sends a cancel request through
    // cancelPayment.
    if (response.containsKey("txStatus") &&
        (response.get("txStatus").equalsIgnoreCase(AnalyticsEvent.TxStatus.SUCCESS.name()) ||
            response.get("txStatus").equalsIgnoreCase(AnalyticsEvent.TxStatus.FAILURE.name()) ||
            response.get("txStatus").equalsIgnoreCase(AnalyticsEvent.TxStatus.FAILED.name()))) {
      // The status must also name an EventType constant, because logPaymentEvent looks it up with
      // valueOf.
      logPaymentEvent(response.get("txStatus"));
      finishWithResult(this, response);
    } else {
      cancelPayment();
    }

  }

  public static int getRetryCount(ProcessPaymentActivity processPaymentActivity) {
    return processPaymentActivity.retryCount;
  }

  public static int incrementRetryCount(ProcessPaymentActivity processPaymentActivity) {
    // Post-increment returns the value before the increase: a count of 2 returns 2 and leaves 3.
    // Callers here ignore the returned value.
    return processPaymentActivity.retryCount++;
  }
}
