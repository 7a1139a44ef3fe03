/*
 * Simulated UPI and Google Pay payment for the TEST stage. Once the order exists, a two-row dialog
 * offers Success and Failure, and simulate sends the chosen status to MarkOrderSuccessApi. A
 * successful call moves on to verification through the inherited verifyPayment.
 */
package com.cashfree.pg.ui.simulator;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import app.checkout.sdk.R;
import app.upi.picker.PaymentAppAdapter;
import payment.api.CreateOrderApi;
import payment.api.MarkOrderSuccessApi;
import payment.api.SuccessCallback;
import payment.ui.AppPaymentActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * TEST stage simulator for UPI and Google Pay: the customer picks an outcome, the gateway's
 * simulator marks the order with it, and the payment is verified.
 */
public class CFUPITestActivity extends AppPaymentActivity {

  @Override
  public CreateOrderApi.PaymentMode paymentMode() {
    // Only "gpay" selects Google Pay. A missing key defaults to "upi", and any other value also
    // gives UPI.
    return "gpay".equals(session.get("testUPIPaymentMode", "upi"))
        ? CreateOrderApi.PaymentMode.GPAY : CreateOrderApi.PaymentMode.UPI;
  }

  @Override
  public void onOrderCreated(JSONObject response) {
    List<Pair<String, Drawable>> outcomes = Arrays.asList(
        new Pair<>("Success", getDrawable(R.drawable.sim_success)),
        new Pair<>("Failure", getDrawable(R.drawable.sim_failure)));
    showChoices("Simulate payment", new PaymentAppAdapter(outcomes), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Row 0 (Success) maps to status 1, and row 1 (Failure) maps to 0.
        simulate(which == 0 ? 1 : 0);
      }
    });
  }

  /**
   * status 1 marks the order paid, 0 failed.
   */
  public void simulate(int status) {
    showLoader("Simulating", "Please wait...");
    new MarkOrderSuccessApi().simulateUpiIntent(orderParams, status, new SuccessCallback() {
      @Override
      public void onSuccess(String response) {
        // The step is set to VERIFY before verifying. A failed simulation call goes to the same
        // listener as a failed order creation.
        currentStep = PaymentStep.VERIFY;
        verifyPayment();
      }
    }, createOrderErrorListener);
  }
}
