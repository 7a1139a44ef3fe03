/*
 * Demo merchant screen with a pay button and a status line. Tapping the button builds order
 * parameters and hands them, with a token from the merchant's server, to
 * CheckoutSdk.startCheckout. The result that comes back through onActivityResult is written into
 * the status text.
 */
package app.checkout.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.checkout.sdk.CheckoutSdk;
import app.checkout.sdk.util.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A merchant app's screen: starts a web checkout and shows the txStatus that comes back.
 */
public class MerchantActivity extends Activity {
    public TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button payButton = new Button(this);
        payButton.setText("Pay 100 INR");
        payButton.setOnClickListener(view -> startPayment());
        statusView = new TextView(this);
        layout.addView(payButton);
        layout.addView(statusView);
        setContentView(layout);
    }

    public void startPayment() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", "YOUR_APP_ID");
        // The current time in milliseconds gives each tap a different order ID, so two taps create
        // two separate orders.
        params.put("orderId", "ORDER-" + System.currentTimeMillis());
        params.put("orderAmount", "100");
        params.put("customerEmail", "customer@example.com");
        params.put("customerPhone", "9999999999");
        // The order token comes from the merchant's server, which asks the gateway for it.
        String token = "TOKEN_FROM_YOUR_SERVER";
        CheckoutSdk.getInstance().startCheckout(this, params, token, "TEST", "#1A5FB4", "#FFFFFF", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries the SDK's shared request code 9919 and a non-null Intent is
        // shown. If txStatus is missing, the text reads "Payment null".
        if (requestCode == AnalyticsEvent.requestCode && data != null) {
            statusView.setText("Payment " + data.getStringExtra("txStatus"));
        }
    }
}
