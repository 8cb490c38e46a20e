/*
 * Stand-in for the help desk's HTTP API (not to be had here), for runs and tests: a small server on
 * 127.0.0.1 that answers the feedback module's requests (user init, forums and posts, search,
 * tickets, comments, replies, ticket fields, attachments) from data/helpdesk/helpdesk.json, keeping
 * what the app sends in memory.
 */
package com.cyvelix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HelpDeskServer {
    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> fileNames = new HashMap<String, String>();

    /** Serves the data file in dir (stubs/data/helpdesk by default) on an ephemeral loopback port. */
    public HelpDeskServer(File dir) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "helpdesk.json").toPath()), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdk/v1/", this::handle);
        server.start();
    }

    public HelpDeskServer() throws IOException, JSONException {
        this(new File("stubs/data/helpdesk"));
    }

    /** The base URL for the app's help-desk address setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/v1";
    }

    public void stop() {
        server.stop(0);
    }

    /** The tickets the user with this email has raised. */
    public synchronized List<JSONObject> requestsOf(String email) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = data.getJSONArray("requests");
        for (int i = 0; i < all.length(); i++) {
            if (email.equals(all.getJSONObject(i).getString("requester"))) list.add(all.getJSONObject(i));
        }
        return list;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object body;
        try {
            String path = exchange.getRequestURI().getPath().substring("/sdk/v1/".length());
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            byte[] raw = read(exchange.getRequestBody());
            if ("application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                params.putAll(form(new String(raw, "UTF-8")));
            }
            String[] parts = path.split("/");
            if (parts[0].equals("attachments") && parts.length == 2 && files.containsKey(parts[1])) {
                send(exchange, 200, "image/jpeg", files.get(parts[1]));
                return;
            }
            if (path.equals("users/init")) {
                body = init(params);
            } else if (parts[0].equals("forums") || parts[0].equals("categories") || parts[0].equals("posts")) {
                body = helpCentre(parts, params);
            } else {
                JSONObject user = users.get(exchange.getRequestHeaders().getFirst("X-Token"));
                body = user == null ? error("请先登录") : tickets(user, parts, exchange.getRequestMethod(), params, raw);
            }
        } catch (JSONException | RuntimeException e) {
            body = error(String.valueOf(e.getMessage()));
        }
        if (body == null) body = error("Not found");
        if (((JSONObject) body).has("error")) code = 400;
        send(exchange, code, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
    }

    private JSONObject init(Map<String, String> params) throws JSONException {
        if (!contains(data.getJSONArray("app_ids"), params.get("app_id"))) return error("应用不存在");
        String email = params.get("email");
        if (email == null || !email.contains("@")) return error("请填写邮箱");
        String token = UUID.randomUUID().toString();
        JSONObject user = new JSONObject().put("email", email).put("name", params.get("name")).put("sdk_name", params.get("sdk_name"));
        users.put(token, user);
        return new JSONObject().put("user", new JSONObject(user.toString()).put("token", token));
    }

    private JSONObject helpCentre(String[] parts, Map<String, String> params) throws JSONException {
        if (parts[0].equals("posts") && parts.length == 2 && parts[1].equals("search")) {
            String query = params.get("query").toLowerCase();
            JSONArray found = new JSONArray();
            JSONArray posts = data.getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                String text = (post.getString("title") + " " + post.getString("content").replaceAll("<[^>]*>", "")).toLowerCase();
                if (text.contains(query)) found.put(post);
            }
            return page("posts", found, params);
        }
        if (parts[0].equals("posts") && parts.length == 2) {
            JSONObject post = find(data.getJSONArray("posts"), "id", parts[1]);
            return post == null ? null : new JSONObject().put("post", post);
        }
        if (parts[0].equals("forums") && parts.length == 1) {
            return page("forums", data.getJSONArray("forums"), params);
        }
        if (parts.length == 3 && parts[0].equals("categories") && parts[2].equals("forums")) {
            return page("forums", filter(data.getJSONArray("forums"), "category_id", parts[1]), params);
        }
        if (parts.length == 3 && parts[0].equals("forums") && parts[2].equals("posts")) {
            return page("posts", filter(data.getJSONArray("posts"), "forum_id", parts[1]), params);
        }
        return null;
    }

    private JSONObject tickets(JSONObject user, String[] parts, String method, Map<String, String> params, byte[] raw) throws JSONException {
        String email = user.getString("email");
        if (parts[0].equals("attachments") && method.equals("POST")) {
            String token = UUID.randomUUID().toString();
            files.put(token, raw);
            fileNames.put(token, params.get("name"));
            return new JSONObject().put("attachment", attachment(token));
        }
        if (!parts[0].equals("requests")) return null;
        if (parts.length == 1 && method.equals("POST")) {
            String now = now();
            JSONArray all = data.getJSONArray("requests");
            JSONObject request = new JSONObject().put("id", all.length() + 1).put("requester", email).put("title", params.get("title"))
                    .put("status", 0).put("created_at", now).put("updated_at", now)
                    .put("fields", new JSONObject().put("软件环境", user.optString("sdk_name")))
                    .put("comments", new JSONArray().put(comment(user.optString("name", email), params)));
            all.put(request);
            return new JSONObject().put("request", summary(request));
        }
        if (parts.length == 1) {
            JSONArray mine = new JSONArray();
            List<JSONObject> list = requestsOf(email);
            for (int i = list.size() - 1; i >= 0; i--) mine.put(summary(list.get(i)));
            return page("requests", mine, params);
        }
        JSONObject request = find(new JSONArray(requestsOf(email)), "id", parts[1]);
        if (request == null) return error("工单不存在");
        if (parts.length == 3 && parts[2].equals("comments") && method.equals("POST")) {
            if (request.getInt("status") == 4) return error("工单已关闭");
            request.getJSONArray("comments").put(comment(user.optString("name", email), params));
            request.put("updated_at", now()).put("status", 1);
            return new JSONObject().put("request", new JSONObject().put("id", request.getInt("id")).put("updated_at", request.getString("updated_at")));
        }
        if (parts.length == 3 && parts[2].equals("comments")) {
            JSONObject answer = page("comments", request.getJSONArray("comments"), params);
            answer.put("count", request.getJSONArray("comments").length()).put("request", summary(request));
            int page = Integer.parseInt(params.containsKey("page") ? params.get("page") : "1");
            return answer.put("previous_page", page > 1 ? (Object) (page - 1) : JSONObject.NULL);
        }
        if (parts.length == 3 && parts[2].equals("fields")) {
            JSONArray statuses = data.getJSONArray("statuses");
            JSONArray fields = new JSONArray()
                    .put(new JSONObject().put("name", "工单编号").put("value", String.valueOf(request.getInt("id"))))
                    .put(new JSONObject().put("name", "标题").put("value", request.getString("title")))
                    .put(new JSONObject().put("name", "状态").put("value", statuses.getString(request.getInt("status"))))
                    .put(new JSONObject().put("name", "创建时间").put("value", request.getString("created_at")));
            JSONObject own = request.optJSONObject("fields");
            for (java.util.Iterator<String> keys = own == null ? null : own.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                fields.put(new JSONObject().put("name", key).put("value", own.getString(key)));
            }
            return new JSONObject().put("ticket_field", fields);
        }
        return null;
    }

    private JSONObject comment(String author, Map<String, String> params) throws JSONException {
        JSONArray attachments = new JSONArray();
        if (params.containsKey("uploads")) {
            JSONArray tokens = new JSONArray(params.get("uploads"));
            for (int i = 0; i < tokens.length(); i++) {
                if (!files.containsKey(tokens.getString(i))) throw new JSONException("附件不存在");
                attachments.put(attachment(tokens.getString(i)));
            }
        }
        return new JSONObject().put("author_name", author).put("content", params.get("content")).put("created_at", now())
                .put("attachments", attachments);
    }

    private JSONObject attachment(String token) throws JSONException {
        return new JSONObject().put("token", token).put("name", fileNames.get(token)).put("url", url() + "/attachments/" + token);
    }

    private static JSONObject summary(JSONObject request) throws JSONException {
        return new JSONObject().put("id", request.getInt("id")).put("title", request.getString("title"))
                .put("status", request.getInt("status")).put("created_at", request.getString("created_at"))
                .put("updated_at", request.getString("updated_at"));
    }

    /** One page of items; per_page is capped at the data's max_per_page; next_page is null on the last page. */
    private JSONObject page(String key, JSONArray items, Map<String, String> params) throws JSONException {
        int page = Math.max(1, Integer.parseInt(params.containsKey("page") ? params.get("page") : "1"));
        int perPage = Math.min(data.getInt("max_per_page"), Integer.parseInt(params.containsKey("per_page") ? params.get("per_page") : "100"));
        JSONArray slice = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.length(), page * perPage); i++) slice.put(items.get(i));
        return new JSONObject().put(key, slice).put("next_page", page * perPage < items.length() ? (Object) (page + 1) : JSONObject.NULL);
    }

    private static JSONArray filter(JSONArray items, String key, String value) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) found.put(items.getJSONObject(i));
        }
        return found;
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        JSONArray found = filter(items, key, value);
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) if (array.getString(i).equals(value)) return true;
        return false;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", 1).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
