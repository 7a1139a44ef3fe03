package com.cashfree.pg.ui.upi;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.upi.data.PaymentAppConstants;
import app.upi.data.ResolveInfoAdapter;
import payment.api.CreateOrderApi;
import payment.ui.AppPaymentActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UPI payment: the order's UPI link opens in the merchant's chosen UPI app, or in one the customer
 * picks from the installed UPI apps.
 */
public class CFUPIPaymentActivity extends AppPaymentActivity {

  @Override
  public CreateOrderApi.PaymentMode paymentMode() {
    return CreateOrderApi.PaymentMode.UPI;
  }

  /**
   * The session's "upiClientPackage", or null when it holds none.
   */
  public String clientPackage() {
    String clientPackage = session.get("upiClientPackage", "");
    // An absent key reads as "", and both "" and any entry of PaymentAppConstants.nullValues give
    // null, which means no fixed app.
    return clientPackage.isEmpty() || PaymentAppConstants.nullValues.contains(clientPackage) ? null : clientPackage;
  }

  @Override
  public void onOrderCreated(JSONObject response) throws JSONException {
    final String paymentLink = response.getString("paymentLink");
    String clientPackage = clientPackage();
    if (clientPackage != null) {
      openPaymentApp(paymentLink, clientPackage);
      return;
    }
    final List<ResolveInfo> upiApps = getPackageManager().queryIntentActivities(
        new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0);
    if (upiApps.isEmpty()) {
      handleFailure("No UPI app found on this device.", true);
      return;
    }
    showChoices("Pay with", new ResolveInfoAdapter(upiApps, getPackageManager()), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The adapter is built from the same upiApps list, so the index of the clicked row selects
        // the matching app.
        String selectedApp = upiApps.get(which).activityInfo.packageName;
        session.put("selectedApp", selectedApp);
        openPaymentApp(paymentLink, selectedApp);
      }
    });
  }
}
