package com.cashfree.pg.ui.gpay;

import com.cashfree.pg.ui.upi.CFUPIPaymentActivity;

import app.upi.data.PaymentAppConstants;
import payment.api.CreateOrderApi;

/**
 * Google Pay: the UPI flow, sent to Google Pay's package.
 */
public class GooglePayActivity extends CFUPIPaymentActivity {

  @Override
  public CreateOrderApi.PaymentMode paymentMode() {
    return CreateOrderApi.PaymentMode.GPAY;
  }

  @Override
  public String clientPackage() {
    return PaymentAppConstants.knownPackages.get(0);
  }
}
