/*
 * Part of the stub server (see StubServer): the pay server's routes. Stands in for the game's pay
 * server (billing): it signs nothing off by itself, every order stays unpaid (status 2) until a
 * test's own call to markPaid. Create requests are checked against the sign key (setting
 * stub.pay.signKey, or setSignKey) with the SDK's rule: HMAC-SHA1 of "k1=v1&k2=v2" over the sorted
 * fields other than sign, in lowercase hex.
 */
package com.quadavio.stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PayRoutes {

    private static volatile String signKey = System.getProperty("stub.pay.signKey", "example-sign-key");
    private static final String WECHAT_APP_ID = System.getProperty("stub.pay.wechatAppId", "wx0000000000example");
    private static final String WECHAT_PARTNER_ID = "1900000109";

    private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

    static void register(StubServer server) {
        server.route("/pay/createOrderAlipay", PayRoutes::createOrderAlipay);
        server.route("/pay/createOrderWechat", PayRoutes::createOrderWechat);
        server.route("/pay/confirmOrderAlipay", PayRoutes::confirmOrder);
        server.route("/pay/confirmOrderWechat", PayRoutes::confirmOrder);
        server.route("/pay/success", exchange -> StubServer.reply(exchange, 200, "text/html; charset=utf-8",
                "<html><head><title>Paid</title></head><body>Payment complete.</body></html>"));
    }

    /** The key the game's create requests are signed with (PayParams app key). */
    public static void setSignKey(String key) {
        signKey = key;
    }

    /** A test's own call: the order is paid from now on. */
    public static void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    public static String sign(JSONObject body, String key) throws Exception {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("sign")) {
                keys.add(k);
            }
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (sb.length() != 0) {
                sb.append('&');
            }
            sb.append(k).append('=').append(body.getString(k));
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The signed order, or null after answering {"err": …}. */
    private static JSONObject readSignedOrder(HttpExchange exchange) throws IOException {
        JSONObject body;
        try {
            body = new JSONObject(StubServer.readBody(exchange));
            if (sign(body, signKey).equals(body.optString("sign"))) {
                return body;
            }
            replyJson(exchange, new JSONObject().put("err", "invalid sign"));
        } catch (Exception e) {
            StubServer.reply(exchange, 400, "application/json", "{\"err\":\"bad request\"}");
        }
        return null;
    }

    private static void createOrderAlipay(HttpExchange exchange) throws IOException {
        JSONObject order = readSignedOrder(exchange);
        if (order == null) {
            return;
        }
        try {
            boolean pagePay = order.optInt("pagePay", 0) == 1;
            String qs = "method=alipay.trade." + (pagePay ? "page" : "app") + ".pay"
                    + "&out_trade_no=" + enc(order.getString("orderId"))
                    + "&pcredit=" + order.optInt("pcredit", 0)
                    + "&timestamp=" + order.optLong("time");
            if (pagePay) {
                qs += "&return_url=" + enc(order.optString("returnUrl"));
            }
            replyJson(exchange, new JSONObject().put("qs", qs).put("pagePay", pagePay));
        } catch (Exception e) {
            StubServer.reply(exchange, 500, "application/json", "{\"err\":\"" + e + "\"}");
        }
    }

    private static void createOrderWechat(HttpExchange exchange) throws IOException {
        JSONObject order = readSignedOrder(exchange);
        if (order == null) {
            return;
        }
        try {
            JSONObject req = new JSONObject()
                    .put("appid", WECHAT_APP_ID)
                    .put("partnerid", WECHAT_PARTNER_ID)
                    .put("prepayid", "wx" + order.getString("orderId"))
                    .put("package", "Sign=WXPay")
                    .put("noncestr", UUID.randomUUID().toString().replace("-", ""))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            req.put("sign", sign(req, signKey));
            replyJson(exchange, new JSONObject().put("requestObj", req));
        } catch (Exception e) {
            StubServer.reply(exchange, 500, "application/json", "{\"err\":\"" + e + "\"}");
        }
    }

    private static void confirmOrder(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(StubServer.readBody(exchange));
            int status = paidOrders.contains(body.optString("orderId")) ? 0 : 2;
            replyJson(exchange, new JSONObject().put("status", status).put("orderId", body.optString("orderId")));
        } catch (Exception e) {
            StubServer.reply(exchange, 400, "application/json", "{\"err\":\"bad request\"}");
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static void replyJson(HttpExchange exchange, JSONObject json) throws IOException {
        StubServer.reply(exchange, 200, "application/json; charset=utf-8", json.toString());
    }
}
