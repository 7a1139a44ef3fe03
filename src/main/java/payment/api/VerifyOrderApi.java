/*
 * Checks a payment's status. send takes a mode-specific status endpoint from buildPath, reads the
 * header token from the "token" entry, and posts the identifiers from buildParams. For AMAZON the
 * body also carries a payment code. The request body has no token field.
 */
package payment.api;

import android.content.Context;
import android.util.Log;

import common.sdk.core.network.http.base.BaseApi;

import java.util.HashMap;
import java.util.Map;

public class VerifyOrderApi extends BaseApi {


    public void send(Context context, String baseUrlType,
                     CreateOrderApi.PaymentMode paymentMode,
                     HashMap<String, String> reqData,
                     SuccessCallback successCallback,
                     ErrorCallback errorCallback) {
        String url = baseUrl(baseUrlType) + buildPath(baseUrlType, paymentMode);
        // Uses the "token" key for the header, as CancelOrderApi does, and not "tokenData".
        apiClient().post(url, headers(reqData.get("token")),
                buildParams(paymentMode, reqData), successCallback, errorCallback);
    }

    public final String buildPath(String baseUrlType, CreateOrderApi.PaymentMode paymentMode) {
        String path;
        // PHONE_PE and AMAZON each get their own checkstatus path. UPI, GPAY and any unlisted mode
        // share the UPI one; for example TEST with GPAY gives "billpay/upi/checkStatusPayRequest".
        // A null mode throws NullPointerException at the switch.
        switch (paymentMode) {
            case PHONE_PE:
                path = String.format("%sphonepepayment/checkstatus",
                        baseUrlType.equals("TEST") ? "billpay/" : "");
                break;
            case AMAZON:
                path = String.format("%samazonpayment/checkstatus",
                        baseUrlType.equals("TEST") ? "billpay/" : "");
                break;
            case UPI:
            case GPAY:
            default:
                path = String.format("%supi/checkStatusPayRequest",
                        baseUrlType.equals("TEST") ? "billpay/" : "");
                break;
        }
        return path;
    }

    /**
     * Build payment verification params
     */
    public final Map<String,String> buildParams(CreateOrderApi.PaymentMode paymentMode, HashMap<String, String> reqData) {
        Log.d(VerifyOrderApi.class.getSimpleName(), "Payment verification params");
      // Keys missing from reqData are stored as null values, not empty strings. Because this map
      // is a raw type, returning it as Map<String,String> is an unchecked conversion.
      Map params = new HashMap();
      String orderId = reqData.get("orderId");
      String appId = reqData.get("appId");
      String transactionId = reqData.get("transactionId");
      params.put("orderId", orderId);
      Log.d(VerifyOrderApi.class.getSimpleName(), "orderId" + orderId);
      params.put("appId", appId);
      Log.d(VerifyOrderApi.class.getSimpleName(), "appId" + appId);
      params.put("transactionId", transactionId);
      Log.d(VerifyOrderApi.class.getSimpleName(), "transactionId" + transactionId);

      // Only AMAZON adds paymentCode, which goes with its separate amazonpayment/checkstatus path.
      // Every other mode sends just orderId, appId and transactionId.
      if(paymentMode == CreateOrderApi.PaymentMode.AMAZON) {
          String paymentCode = reqData.get("paymentCode");
          params.put("paymentCode", paymentCode);
          Log.d(VerifyOrderApi.class.getSimpleName(), "paymentCode" + paymentCode);
      }
      return params;
    }
}
