/*
 * Sends caller-supplied analytics data as a POST to the SDK utility log endpoint and hands the
 * success and error callbacks straight to the shared API client.
 */
package payment.api;

import android.content.Context;

import common.sdk.core.network.http.base.BaseApi;
import app.checkout.sdk.util.Logger;

import java.util.HashMap;

public class AnalyticsApi extends BaseApi {

    public void sendAnalytics(Context context, String baseUrlType,
                          HashMap<String,String> reqData,
                          SuccessCallback successCallback,
                          ErrorCallback errorCallback) {
        // For baseUrlType "TEST" the path gains a "billpay/" prefix, giving base +
        // "billpay/sdk-util-log?". A null baseUrlType throws NullPointerException at equals.
        String url = String.format("%s%ssdk-util-log?",
                baseUrl(baseUrlType),
                baseUrlType.equals("TEST") ? "billpay/" : "");
        Logger.debug("CFAnalyticsApi", url);
        // The headers map is empty, so no token is sent with analytics.
        apiClient().post(url, new HashMap(), reqData, successCallback, errorCallback);
    }

}
