package com.cashfree.pg.ui.phonepe;

import app.upi.check.UpiAppChecker;
import payment.api.CreateOrderApi;
import payment.ui.AppPaymentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PhonePe: needs PhonePe installed and new enough; the order carries the version code that the
 * check stores in the session.
 */
public class CFPhonePayActivity extends AppPaymentActivity {

  @Override
  public CreateOrderApi.PaymentMode paymentMode() {
    return CreateOrderApi.PaymentMode.PHONE_PE;
  }

  @Override
  public boolean canPay() {
    if (UpiAppChecker.isUpiAppInstalled(this, getStage(), session)) {
      return true;
    }
    handleFailure("PhonePe is not installed or needs an update.", true);
    return false;
  }

  @Override
  public void onOrderCreated(JSONObject response) throws JSONException {
    openPaymentApp(response.getString("paymentLink"), UpiAppChecker.getUpiPackageName(getStage()));
  }
}
