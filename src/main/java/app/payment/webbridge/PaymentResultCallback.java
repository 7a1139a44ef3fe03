/*
 * Receives parsed payment result maps and requests to hide action UI.
 */
package app.payment.webbridge;

import java.util.Map;

public interface PaymentResultCallback {

    void onPaymentResult(Map<String, String> transactionMap);

    void hideActionUI();
}
