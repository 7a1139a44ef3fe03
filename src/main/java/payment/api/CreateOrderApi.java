/*
 * Starts a payment for a chosen mode. send takes its endpoint from buildPath, reads the header
 * token from the "tokenData" entry, and posts the flat parameter map from buildParams. The enum
 * mode picks the path and decides whether PhonePe-only fields are added. Every other field is
 * copied from reqData by a fixed key. The same token also travels in the body as "tokenData".
 */
package payment.api;

import android.content.Context;

import common.sdk.core.network.http.base.BaseApi;
import app.checkout.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates payment orders; missing request values are sent as empty strings.
 */
public class CreateOrderApi extends BaseApi {
    /**
     * Selects the endpoint in buildPath here and in VerifyOrderApi and CancelOrderApi. A new
     * constant reaches the UPI path in each through default unless a case is added for it.
     */
    public enum PaymentMode {
        UPI,
        GPAY,
        PHONE_PE,
        AMAZON
    }

    public void send(Context context, String baseUrlType,
                     PaymentMode paymentMode,
                     HashMap<String, String> reqData,
                     SuccessCallback successCallback,
                     ErrorCallback errorCallback) {
        String url = baseUrl(baseUrlType) + buildPath(baseUrlType, paymentMode);
        // reqData.get returns null when "tokenData" is absent. buildParams sends an empty string
        // for the same key.
        apiClient().post(url, headers(reqData.get("tokenData")),
                buildParams(paymentMode, reqData), successCallback, errorCallback);
    }

    /**
     * containsKey is checked rather than null, so a key that is present with a null value still
     * returns null.
     */
    public final String getOrEmpty(HashMap<String, String> reqData, String key) {
        return reqData.containsKey(key) ? reqData.get(key) : "";
    }

    public final Map<String, String> buildParams(PaymentMode paymentMode, HashMap<String, String> reqData) {
        Logger.debug(CreateOrderApi.class.getSimpleName(), "Order Creation params ");
        String orderId = getOrEmpty(reqData, "orderId");
        String orderCurrency = getOrEmpty(reqData, "orderCurrency");
        String paymentModes = getOrEmpty(reqData, "paymentModes");
        String source = getOrEmpty(reqData, "source");
        String orderNote = getOrEmpty(reqData, "orderNote");
        String appId = getOrEmpty(reqData, "appId");
        String customerName = getOrEmpty(reqData, "customerName");
        String customerEmail = getOrEmpty(reqData, "customerEmail");
        String customerPhone = getOrEmpty(reqData, "customerPhone");
        String tokenData = getOrEmpty(reqData, "tokenData");
        String orderAmount = getOrEmpty(reqData, "orderAmount");
        String vendorSplit = getOrEmpty(reqData, "vendorSplit");
        String notifyUrl = getOrEmpty(reqData, "notifyUrl");
        String accountNumber = getOrEmpty(reqData, "accountNumber");
        String ifsc = getOrEmpty(reqData, "ifsc");
        String paymentSplits = getOrEmpty(reqData, "paymentSplits");
        String requestedPaymentMode = getOrEmpty(reqData, "paymentMode");
        Map<String, String> params = new HashMap();

        // The "paymentMode" string from reqData is sent only when it is non-empty. It is separate
        // from the enum argument that chooses the endpoint.
        if (!requestedPaymentMode.isEmpty()) {
            params.put("paymentMode", requestedPaymentMode);
            Logger.debug("paymentMode", requestedPaymentMode);
        }

        // PHONE_PE always sends phonePeVersionCode, as an empty string if the caller left it out.
        if (paymentMode == PaymentMode.PHONE_PE) {
            String phonePeVersionCode = getOrEmpty(reqData, "phonePeVersionCode");
            params.put("phonePeVersionCode", phonePeVersionCode);
            Logger.debug("phonePeVersionCode", phonePeVersionCode);

            // Tags are sent only when the request holds non-empty ones.
            if (!getOrEmpty(reqData, "tags").isEmpty()) {
                params.put("tags", getOrEmpty(reqData, "tags"));
                Logger.debug("CreateOrderApi", String.format("phonepe tags :%s", getOrEmpty(reqData, "tags")));
            }
        }

        // These sixteen keys are present in every result, so the server receives each field even
        // when the caller omitted it.
        params.put("orderId", orderId);
        params.put("orderCurrency", orderCurrency);
        params.put("source", source);
        params.put("paymentModes", paymentModes);
        params.put("orderNote", orderNote);
        params.put("appId", appId);
        params.put("tokenData", tokenData);
        params.put("customerName", customerName);
        params.put("customerEmail", customerEmail);
        params.put("customerPhone", customerPhone);
        params.put("orderAmount", orderAmount);
        params.put("vendorSplit", vendorSplit);
        params.put("notifyUrl", notifyUrl);
        params.put("paymentSplits", paymentSplits);
        params.put("accountNumber", accountNumber);
        params.put("ifsc", ifsc);




        return params;
    }

    public final String buildPath(String baseUrlType, PaymentMode paymentMode) {
        String path;
        // A null paymentMode throws NullPointerException here.
        switch (paymentMode) {
            case PHONE_PE:
                path = String.format("%s/phonepepayment/processpayment",
                        baseUrlType.equals("TEST") ? "billpay/" : "");
                break;
            case AMAZON:
                path = String.format("%s/amazonpayment/processpayment",
                        baseUrlType.equals("TEST") ? "billpay/" : "");
                break;
            // UPI, GPAY and any unlisted mode share one path. For TEST it is
            // "billpay/checkout/post/upi-submit", otherwise "checkout/post/upi-submit".
            case UPI:
            case GPAY:
            default:
                path = String.format("%scheckout/post/upi-submit",
                        baseUrlType.equals("TEST") ? "billpay/" : "");
                break;

        }
        return path;
    }
}
