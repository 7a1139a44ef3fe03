package common.sdk.core.network.http.base;

import app.checkout.sdk.network.http.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the gateway calls: the gateway's address for a stage, the HTTP client and the auth
 * header.
 */
public class BaseApi {
    /**
     * The address comes from the system property "checkout.gateway.test" for the TEST stage and
     * "checkout.gateway.prod" for any other; unset, it is "" and every call ends in its error
     * callback.
     */
    public String baseUrl(String stage) {
        String url = System.getProperty("TEST".equals(stage) ? "checkout.gateway.test" : "checkout.gateway.prod", "");
        return url.isEmpty() || url.endsWith("/") ? url : url + "/";
    }

    public ApiClient apiClient() {
        return ApiClient.getInstance();
    }

    public Map<String, String> headers(String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }
}
