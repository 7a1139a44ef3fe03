/*
 * Turns a JSON payment message posted from WebView JavaScript into a flat string map and hands it
 * to the result callback.
 */
package app.payment.webbridge;

import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.checkout.sdk.util.Logger;

public class PaymentResponseBridge {
    public PaymentResultCallback callback;

    public PaymentResponseBridge(PaymentResultCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void paymentResponse(String message) {
        final Map<String, String> boltResponseMap = new HashMap<>();
        try {
            JSONObject notification = new JSONObject(message);

            Iterator<String> iterator = notification.keys();
            String currentKey;
            while (iterator.hasNext()) {
                currentKey = iterator.next();
                if (currentKey != null) {
                    // Values are converted with toString, so {"status":"OK","amount":10} yields
                    // status to OK and amount to 10, and nested objects become their JSON text.
                    boltResponseMap.put(currentKey, notification.get(currentKey).toString());
                }
            }
        } catch (JSONException e) {
            Logger.e("CFJSInterface", e.toString());
        }
        // Runs even after a parse failure, so malformed input delivers an empty or partly filled
        // map rather than no call at all.
        callback.onPaymentResult(boltResponseMap);
    }

}
