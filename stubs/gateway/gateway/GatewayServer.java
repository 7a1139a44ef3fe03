/*
 * Stand-in for the payment gateway (a remote service that can't be had here): a small in-memory
 * HTTP server on loopback that keeps orders and answers the paths the payment.api classes and the
 * web checkout build, for both stages ("billpay/" and doubled slashes are folded away). It is
 * test-side code, outside the library's classes; point the library at it with the system
 * properties checkout.gateway.test and checkout.gateway.prod.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class GatewayServer {

    /** One order as the gateway keeps it. */
    public static class Order {
        public String appId, orderId, orderAmount, orderCurrency, tokenData, transactionId, jwtToken;
        public String txStatus = "PENDING", txMsg = "Payment pending", referenceId = "";
        /** What the merchant's app posted to create it. */
        public Map<String, String> params;
    }

    public final HttpServer server;
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The bodies posted to sdk-util-log, in order. */
    public final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    public final AtomicLong ids = new AtomicLong(1000);
    public final SecureRandom random = new SecureRandom();

    public GatewayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public Order order(String appId, String orderId) {
        return orders.get(appId + ":" + orderId);
    }

    /** The bank's answer on an order: SUCCESS or FAILED. */
    public synchronized void settle(Order order, String txStatus) {
        order.txStatus = txStatus;
        order.txMsg = "SUCCESS".equals(txStatus) ? "Transaction successful" : "Transaction failed";
        order.referenceId = String.valueOf(ids.incrementAndGet());
    }

    public void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().toString();
        int query = target.indexOf('?');
        String path = (query < 0 ? target : target.substring(0, query)).replaceAll("/+", "/");
        if (path.startsWith("/billpay/")) {
            path = path.substring("/billpay".length());
        }
        Map<String, String> params = parse(query < 0 ? "" : target.substring(query + 1));
        params.putAll(parse(read(exchange.getRequestBody())));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            switch (path) {
                case "/checkout/post/upi-submit":
                case "/phonepepayment/processpayment":
                case "/amazonpayment/processpayment":
                    createOrder(exchange, path, params, host);
                    break;
                case "/upi/checkStatusPayRequest":
                case "/phonepepayment/checkstatus":
                case "/amazonpayment/checkstatus":
                    checkStatus(exchange, path, params, token);
                    break;
                case "/upi/droppedUserStatus":
                    Order dropped = authorised(params, token, false);
                    synchronized (this) {
                        if ("PENDING".equals(dropped.txStatus)) {
                            dropped.txStatus = "CANCELLED";
                            dropped.txMsg = "Cancelled by user";
                        }
                    }
                    send(exchange, 200, "application/json", json("status", "OK", "orderId", dropped.orderId, "txStatus", dropped.txStatus));
                    break;
                case "/sim/sim-upi-intent":
                    Order simulated = authorised(params, token, true);
                    settle(simulated, "1".equals(params.get("status")) ? "SUCCESS" : "FAILED");
                    send(exchange, 200, "application/json", json("status", "OK", "txStatus", simulated.txStatus));
                    break;
                case "/sdk-util-log":
                    logs.add(params);
                    send(exchange, 200, "application/json", json("status", "OK"));
                    break;
                case "/sdk-util-js":
                    send(exchange, 200, "application/javascript", "window.sdkUtil = " + json("version",
                            params.get("version"), "appId", params.get("appId")) + ";");
                    break;
                case "/checkout/post/submit":
                    checkoutPage(exchange, params);
                    break;
                default:
                    send(exchange, 404, "application/json", json("status", "ERROR", "message", "No such path: " + path));
            }
        } catch (IllegalStateException e) {
            send(exchange, 401, "application/json", json("status", "ERROR", "message", e.getMessage()));
        }
    }

    /** Checks the fields an order needs: the first fault found, or null. */
    public String missingField(Map<String, String> params) {
        for (String field : new String[]{"appId", "orderId", "orderAmount", "tokenData"}) {
            if (params.getOrDefault(field, "").isEmpty()) return field + " is missing";
        }
        try {
            return Double.parseDouble(params.get("orderAmount")) > 0 ? null : "orderAmount is invalid";
        } catch (NumberFormatException e) {
            return "orderAmount is invalid";
        }
    }

    public Order newOrder(Map<String, String> params) {
        Order order = new Order();
        order.appId = params.get("appId");
        order.orderId = params.get("orderId");
        order.orderAmount = params.get("orderAmount");
        order.orderCurrency = params.getOrDefault("orderCurrency", "").isEmpty() ? "INR" : params.get("orderCurrency");
        order.tokenData = params.get("tokenData");
        order.params = params;
        order.transactionId = String.valueOf(ids.incrementAndGet());
        byte[] secret = new byte[24];
        random.nextBytes(secret);
        order.jwtToken = Base64.getUrlEncoder().withoutPadding().encodeToString(secret);
        orders.put(order.appId + ":" + order.orderId, order);
        return order;
    }

    public void createOrder(HttpExchange exchange, String path, Map<String, String> params, String host) throws IOException {
        String missing = missingField(params);
        if (missing != null) {
            send(exchange, 200, "application/json", json("status", "ERROR", "message", missing));
            return;
        }
        Order order = newOrder(params);
        String link = path.startsWith("/amazonpayment")
                ? host + "amazonpayment/pay?transactionId=" + order.transactionId
                : "upi://pay?pa=" + enc(order.appId.toLowerCase() + "@gateway") + "&pn=" + enc(order.appId)
                  + "&tr=" + order.transactionId + "&am=" + enc(order.orderAmount) + "&cu=" + enc(order.orderCurrency);
        send(exchange, 200, "application/json", json("status", "OK", "transactionId", order.transactionId,
                "jwtToken", order.jwtToken, "paymentLink", link));
    }

    public void checkStatus(HttpExchange exchange, String path, Map<String, String> params, String token) throws IOException {
        Order order = authorised(params, token, false);
        if (path.startsWith("/amazonpayment") && params.getOrDefault("paymentCode", "").isEmpty()) {
            send(exchange, 200, "application/json", json("status", "ERROR", "message", "paymentCode is missing"));
            return;
        }
        synchronized (this) {
            send(exchange, 200, "application/json", json("status", "OK", "orderId", order.orderId,
                    "orderAmount", order.orderAmount, "txStatus", order.txStatus,
                    "referenceId", order.referenceId, "txMsg", order.txMsg));
        }
    }

    /** The order named by appId and orderId, when the token is its jwtToken (or merchant token). */
    public Order authorised(Map<String, String> params, String token, boolean merchantToken) {
        Order order = order(params.get("appId"), params.get("orderId"));
        if (order == null) throw new IllegalStateException("Unknown order");
        String expected = merchantToken ? order.tokenData : order.jwtToken;
        if (!expected.equals(token)) throw new IllegalStateException("Invalid token");
        return order;
    }

    /** The checkout page: the posted order, and buttons whose script calls the app's bridges. */
    public void checkoutPage(HttpExchange exchange, Map<String, String> params) throws IOException {
        String missing = missingField(params);
        if (missing != null) {
            send(exchange, 400, "text/html", "<html><body><p>" + missing + "</p></body></html>");
            return;
        }
        Order order = newOrder(params);
        String response = json("orderId", order.orderId, "orderAmount", order.orderAmount,
                "referenceId", order.transactionId, "txStatus", "SUCCESS", "txMsg", "Transaction successful");
        send(exchange, 200, "text/html", "<html><body>\n"
                + "<h3>Order " + html(order.orderId) + ": " + html(order.orderAmount) + " " + html(order.orderCurrency) + "</h3>\n"
                + "<div id=\"apps\"></div>\n"
                + "<input id=\"otp\" placeholder=\"OTP\"> <input id=\"custId\" placeholder=\"Customer ID\""
                + " oninput=\"CustomerIdBridge.onCustIDValueChange(this.value)\">\n"
                + "<button onclick=\"OtpBridge.showOTPScreen(30, 6)\">Card: send OTP</button>\n"
                + "<button onclick=\"CustomerIdBridge.showCustIdUI('Net banking')\">Net banking</button>\n"
                + "<button onclick=\"pay()\">Pay</button>\n"
                + "<script>\n"
                + "var response = " + response + ";\n"
                + "function pay() { PaymentBridge.paymentResponse(JSON.stringify(response)); }\n"
                + "function fillOtp(otp) { document.getElementById('otp').value = otp; pay(); }\n"
                + "function fillCustomerId(id) { document.getElementById('custId').value = id; }\n"
                + "function submitCustomerId() { CustomerIdBridge.loginTriggered(); CustomerIdBridge.hideActionUI(); }\n"
                + "JSON.parse(AppIntent.getAppList('')).forEach(function (app) {\n"
                + "  var b = document.createElement('button'); b.textContent = app.appName;\n"
                + "  b.onclick = function () { AppIntent.openApp(app.appPackage, ''); };\n"
                + "  document.getElementById('apps').appendChild(b); });\n"
                + "</script>\n</body></html>");
    }

    public static String json(String... keysAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (i > 0) out.append(',');
            out.append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return out.append('}').toString();
    }

    public static String quote(String value) {
        if (value == null) return "null";
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20 || c == '<' || c == '>') out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    public static String html(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    public static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
