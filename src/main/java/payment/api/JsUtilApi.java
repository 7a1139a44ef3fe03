/*
 * Fetches the SDK utility script with a GET whose query string carries the SDK version and the app
 * id.
 */
package payment.api;

import android.content.Context;

import common.sdk.core.network.http.base.BaseApi;

public class JsUtilApi extends BaseApi {

    public void send(Context context, String baseUrlType,
                        String appId,
                     SuccessCallback successCallback,
                     ErrorCallback errorCallback) {
        String url = buildUrl(baseUrlType, appId);
         apiClient().get(url, successCallback, errorCallback);
    }

    public final String buildUrl(String baseUrlType, String appId) {
        // For TEST this yields base + "billpay/sdk-util-js?version=1.7.10&appId=" + appId. appId
        // is inserted without URL encoding, and a null appId becomes "null".
        return String.format("%s%ssdk-util-js?version=%s&appId=%s",
                baseUrl(baseUrlType),
                baseUrlType.equals("TEST") ? "billpay/" : "",
                "1.7.10",
                appId
                );
    }
}
