/*
 * The store part of the stand-in content server (see ContentServer), standing in for the maker's
 * store web site. /payment/mobile_ting answers the store page for a user of users.json: the VIP
 * plans of plans.json with one link per payment method the app asked for, in the forms the app's store page
 * activity takes over (UnionPay: /payment/pay?orderid=..&tn=..&paymethod=unionpay; Alipay and
 * WeChat: /purchase/alipay|weixin?info=<URL-encoded order>). Every link is a new order. Orders are
 * not kept: no payment ever reaches this server, so it never grants VIP (only AccountApi's
 * setVipEndTime, which tests call, does). The JDK server behind it refuses a raw "|" in a
 * request line, so the page's paymethod list must come percent-encoded (%7C).
 */
package com.altatro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class StoreApi {
    private static final AtomicLong orders = new AtomicLong(System.currentTimeMillis());

    final ContentServer server;

    StoreApi(ContentServer server) {
        this.server = server;
    }

    void register(HttpServer http) {
        http.createContext("/payment/mobile_ting", this::storePage);
    }

    void storePage(HttpExchange exchange) throws IOException {
        Map<String, String> query = ContentServer.query(exchange);
        String userId = query.getOrDefault("userid", "");
        StringBuilder html = new StringBuilder("<html><body><h1>VIP</h1>");
        if (!knownUser(userId)) {
            html.append("<p>Sign in to buy VIP.</p>");
        } else {
            String base = server.url();
            for (JsonNode node : server.read("plans.json")) {
                String[] plan = {node.get("id").asText(), node.get("title").asText(), node.get("price").asText()};
                String orderId = String.valueOf(orders.incrementAndGet());
                html.append("<h2>").append(plan[1]).append(", ").append(plan[2]).append("</h2><ul>");
                for (String method : query.getOrDefault("paymethod", "").split("\\|")) {
                    String link = link(base, method, orderId, plan, userId);
                    if (link != null) html.append("<li><a href=\"").append(link.replace("&", "&amp;")).append("\">").append(method).append("</a></li>");
                }
                html.append("</ul>");
            }
        }
        byte[] bytes = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    boolean knownUser(String userId) throws IOException {
        if (userId.isEmpty()) return false;
        synchronized (AccountApi.class) {
            for (JsonNode user : AccountApi.users(server.data)) {
                if (userId.equals(user.path("user_id").asText())) return true;
            }
        }
        return false;
    }

    static String link(String base, String method, String orderId, String[] plan, String userId) {
        switch (method) {
            case "unionpay":
                return base + "/payment/pay?orderid=" + orderId + "&tn=" + String.format("%021d", Long.parseLong(orderId)) + "&paymethod=unionpay";
            case "alipay":
                String order = "partner=\"2088000000000000\"&out_trade_no=\"" + orderId + "\"&subject=\"" + plan[1]
                        + "\"&body=\"" + userId + "\"&total_fee=\"" + plan[2] + "\"&notify_url=\"" + base + "/payment/notify\"";
                return base + "/purchase/alipay?info=" + encode(order + "&sign=\"" + md5(order) + "\"");
            case "weixin":
                Map<String, String> req = new TreeMap<>();
                req.put("appid", "wx0000000000000000");
                req.put("partnerid", "1200000000");
                req.put("prepayid", "wx" + orderId);
                req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                req.put("package", "Sign=WXPay");
                ObjectNode json = new ObjectMapper().valueToTree(req);
                json.put("sign", md5(req.toString()).toUpperCase());
                return base + "/purchase/weixin?info=" + encode(json.toString());
            default:
                return null;
        }
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
