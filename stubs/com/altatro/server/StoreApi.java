/*
 * The store part of the stand-in content server (see ContentServer), standing in for the maker's
 * store web site. /payment/mobile_ting answers the store page for a user of users.json: the VIP
 * plans of plans.json with one link per payment method the app asked for, in the forms the app's store page
 * activity takes over (UnionPay: /payment/pay?orderid=..&tn=..&paymethod=unionpay; Alipay and
 * WeChat: /purchase/alipay|weixin?info=<URL-encoded order>). Every link is a new order. Orders are
 * not kept: no payment ever reaches this server, so it never grants VIP (only AccountApi's
 * setVipEndTime, which tests call, does). The store site has its own port (ContentServer's
 * storeUrl): the JDK server behind the other stand-ins refuses a raw "|" in a request line, and
 * the page's address carries one (paymethod=alipay|unionpay|weixin) as the app's web view sends it.
 */
package com.altatro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
    private ServerSocket socket;

    StoreApi(ContentServer server) {
        this.server = server;
    }

    /** Serves the store site on 127.0.0.1, one request at a time, each on its own connection. */
    void start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    client.setSoTimeout(10000);
                    answer(client);
                } catch (IOException e) {
                    if (!socket.isClosed()) e.printStackTrace();
                }
            }
        }, "store stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    void stop() throws IOException {
        socket.close();
    }

    /** Reads the request line as it comes and answers the store page, or 404 for other paths. */
    void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] request = String.valueOf(in.readLine()).split(" ");
        String header;
        do header = in.readLine(); while (header != null && !header.isEmpty());
        String target = request.length > 1 ? request[1] : "";
        int mark = target.indexOf('?');
        boolean page = (mark < 0 ? target : target.substring(0, mark)).equals("/payment/mobile_ting");
        byte[] bytes = (page ? storePage(ContentServer.query(mark < 0 ? null : target.substring(mark + 1)))
                : "<html><body>Not found</body></html>").getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + (page ? "200 OK" : "404 Not Found") + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    String storePage(Map<String, String> query) throws IOException {
        String userId = query.getOrDefault("userid", "");
        StringBuilder html = new StringBuilder("<html><body><h1>VIP</h1>");
        if (!knownUser(userId)) {
            html.append("<p>Sign in to buy VIP.</p>");
        } else {
            String base = url();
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
        return html.append("</body></html>").toString();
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
