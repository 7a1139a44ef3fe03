/*
 * Receives customer ID edits, login triggers and action-UI visibility requests.
 */
package app.payment.webbridge;

public interface CustomerIdCallback {

    void onCustIDValueChange(String customerIdValue);

    void loginTriggered();

    void showCustIdUI(String paymentAppName);

    void hideActionUI();

}
