/*
 * Reports a dropped payment to the server. send joins the base URL with the path from buildPath,
 * takes the header token from the "token" entry of reqData, and posts the orderId, appId and
 * transactionId that cancelParams copies out of reqData. The endpoint is the same for every
 * payment mode.
 */
package payment.api;

import android.content.Context;

import common.sdk.core.network.http.base.BaseApi;
import app.checkout.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class CancelOrderApi extends BaseApi {


    public void send(Context context,
            String baseUrlType,
            CreateOrderApi.PaymentMode paymentMode,
            HashMap<String, String> reqData,
            SuccessCallback successCallback,
            ErrorCallback errorCallback) {
        String url = baseUrl(baseUrlType) + buildPath(baseUrlType, paymentMode);
        Logger.debug(CancelOrderApi.class.getSimpleName(), "Verify Request Header : ");
        // The header token key is "token", as in VerifyOrderApi, not the "tokenData" key that
        // CreateOrderApi reads.
        apiClient().post(url, headers(reqData.get("token")),
                cancelParams(reqData), successCallback, errorCallback);
    }
    /**
     * Build order cancellation params
     */
    public final Map<String,String> cancelParams(HashMap<String, String> reqData) {
        Logger.debug(CancelOrderApi.class.getSimpleName(), "Order Cancellation API params");
        // Keys missing from reqData are stored as null values, not empty strings. The getOrEmpty
        // lookups in the other API classes use empty strings instead.
        Map params = new HashMap();
        String orderId = reqData.get("orderId");
        String appId = reqData.get("appId");
        String transactionId = reqData.get("transactionId");
        params.put("orderId", orderId);
        Logger.debug(CancelOrderApi.class.getSimpleName(), "orderId" + orderId);
        params.put("appId", appId);
        Logger.debug(CancelOrderApi.class.getSimpleName(), "appId" + appId);
        params.put("transactionId", transactionId);
        Logger.debug(CancelOrderApi.class.getSimpleName(), "transactionId" + transactionId);
        return params;
    }
    public final String buildPath(String baseUrlType, CreateOrderApi.PaymentMode paymentMode) {
        String path;
        // All three listed cases fall through to the default, so AMAZON lands here too. For TEST
        // the path is "billpay/upi/droppedUserStatus". A null paymentMode throws
        // NullPointerException at the switch.
        switch (paymentMode) {
            case UPI:
            case GPAY:
            case PHONE_PE:
            default:
                path = String.format("%supi/droppedUserStatus",
                        baseUrlType.equals("TEST") ? "billpay/" : "");
                break;
        }
        return path;
    }
}
