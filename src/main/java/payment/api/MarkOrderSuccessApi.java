/*
 * Posts order details and a status code to the UPI intent simulation endpoint on the TEST base
 * URL. simulateUpiIntent reads the header token from "tokenData" and posts the map from
 * buildParams. That map copies nine order fields from reqData, using empty strings for missing
 * ones, and adds the status as text.
 */
package payment.api;

import common.sdk.core.network.http.base.BaseApi;
import app.checkout.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class MarkOrderSuccessApi extends BaseApi {

    /**
     * containsKey is checked rather than null, so a key stored with a null value still yields
     * null.
     */
    public final String getOrEmpty(HashMap<String, String> reqData, String key) {
        return reqData.containsKey(key) ? reqData.get(key) : "";
    }

    public final Map<String, String> buildParams(int status, HashMap<String, String> reqData) {
        Logger.debug("MarkOrderSuccessAPI", "Order Creation params ");
        String appId = getOrEmpty(reqData, "appId");
        String customerName = getOrEmpty(reqData, "customerName");
        String customerEmail = getOrEmpty(reqData, "customerEmail");
        String customerPhone = getOrEmpty(reqData, "customerPhone");
        String tokenData = getOrEmpty(reqData, "tokenData");
        String orderId = getOrEmpty(reqData, "orderId");
        String orderCurrency = getOrEmpty(reqData, "orderCurrency");
        String orderAmount = getOrEmpty(reqData, "orderAmount");
        String transactionId = getOrEmpty(reqData, "transactionId");

        Map<String, String> params = new HashMap();
        params.put("orderId", orderId);
        params.put("orderCurrency", orderCurrency);
        params.put("appId", appId);
        params.put("tokenData", tokenData);
        params.put("customerName", customerName);
        params.put("customerEmail", customerEmail);
        params.put("customerPhone", customerPhone);
        params.put("orderAmount", orderAmount);
        params.put("transactionId", transactionId);
        // status is the only field not read from reqData. Its int value is sent as decimal text,
        // for example 1 becomes "1".
        params.put("status", String.valueOf(status));
        return params;
    }

    public void simulateUpiIntent(HashMap<String, String> reqData, int status,
                                  SuccessCallback successCallback,
                                  ErrorCallback errorCallback) {
        // The caller cannot choose the environment: the URL is always baseUrl("TEST") +
        // "billpay/sim/sim-upi-intent".
        String url = baseUrl("TEST") + "billpay/sim/sim-upi-intent";
        apiClient().post(url, headers(reqData.get("tokenData")),
                buildParams(status, reqData), successCallback, errorCallback);
    }
}
