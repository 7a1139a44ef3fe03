package com.cashfree.pg.ui.amazonpay;

import payment.api.CreateOrderApi;
import payment.ui.AppPaymentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amazon Pay: opens the order's payment link; the verify carries the session's paymentCode.
 */
public class AmazonPayActivity extends AppPaymentActivity {

  @Override
  public CreateOrderApi.PaymentMode paymentMode() {
    return CreateOrderApi.PaymentMode.AMAZON;
  }

  @Override
  public void onOrderCreated(JSONObject response) throws JSONException {
    openPaymentApp(response.getString("paymentLink"), null);
  }
}
