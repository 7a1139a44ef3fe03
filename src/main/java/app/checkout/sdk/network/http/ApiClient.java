/*
 * Runs gateway HTTP calls off the main thread and hands the results back on it. Both post and get
 * go through request, which submits a task to a shared cached thread pool. The task opens the
 * connection, writes any form body, reads the response or error stream and passes the text to
 * deliverSuccess or deliverError, which post to a main-looper Handler. One process-wide instance
 * from getInstance shares the pool and the handler.
 */
package app.checkout.sdk.network.http;

import android.os.Handler;
import android.os.Looper;

import payment.api.ErrorCallback;
import payment.api.SuccessCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client of the gateway calls: each request runs on a background thread and its callback,
 * which may be null, runs on the main thread. A non-2xx answer or an I/O failure goes to the error
 * callback.
 */
public class ApiClient {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still get a single
     * client.
     */
    public static ApiClient instance;

    /**
     * A cached pool starts threads as needed, so concurrent requests never wait for each other.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Sends the params form-encoded.
     */
    public void post(String url, Map<String, String> headers, Map<String, String> params,
                     SuccessCallback success, ErrorCallback error) {
        request("POST", url, headers, formEncode(params), success, error);
    }

    public void get(String url, SuccessCallback success, ErrorCallback error) {
        request("GET", url, null, null, success, error);
    }

    /**
     * Pairs are joined in the map's iteration order, and a null value gives an empty value. For
     * example, {"a":"x y","b":null} encodes to a=x+y&b=, because URLEncoder turns spaces into +. A
     * null map throws NullPointerException.
     */
    public static String formEncode(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            // The (String, String) form: the Charset overload needs API 33.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    public final void request(final String method, final String url, final Map<String, String> headers,
                              final String body, final SuccessCallback success, final ErrorCallback error) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // When either timeout expires, a SocketTimeoutException is thrown. It is an
                    // IOException, so it ends in the error callback.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        // This is set after the caller's headers, so it replaces any Content-Type
                        // they gave.
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // This call sends the request and any body. A response outside 200–299 reads
                    // the error stream instead, and read turns a null stream into "".
                    int code = connection.getResponseCode();
                    boolean ok = code >= 200 && code < 300;
                    String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    if (ok) {
                        deliverSuccess(success, text);
                    } else {
                        // For example, a 404 with body "not found" reaches the error callback as
                        // "HTTP 404: not found".
                        deliverError(error, "HTTP " + code + ": " + text);
                    }
                } catch (IOException | RuntimeException e) {
                    deliverError(error, e.toString());
                }
            }
        });
    }

    public static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two buffer reads still decodes correctly.
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * A null callback drops the result. Otherwise the callback is posted to the main thread, even
     * though request ran on a pool thread.
     */
    public final void deliverSuccess(final SuccessCallback success, final String response) {
        if (success == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                success.onSuccess(response);
            }
        });
    }

    public final void deliverError(final ErrorCallback error, final String message) {
        if (error == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                error.onError(message);
            }
        });
    }
}
