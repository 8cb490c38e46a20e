/*
 * The account part of the stand-in content server (see ContentServer): sign-up, login, password
 * reset, the daily check-in and the VIP end time, kept in users.json in the data folder (an
 * object by user name). Passwords are kept as salted PBKDF2 hashes; a login hands out a token
 * that the account's other calls carry. A reset is only recorded (no mail is sent here).
 * Third-party logins are not served, and a web login's authorization code is refused as a failed
 * login: both need the platform's own server to check the token or code. The platforms' authorize
 * page (the web-login hosts' /2/oauth2/authorize and /oauth2.0/authorize) checks no platform
 * account: its link hands the app's redirect address a fresh code. The profile: the user's information, nickname, avatar (kept
 * in avatars/ of the data folder) and the profile web page with its cmd:// links. The VIP end time is a purchase check: only setVipEndTime,
 * which tests call, sets it.
 */
package com.altatro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class AccountApi {
    static final String USERS = "users.json";
    private static final ObjectMapper json = new ObjectMapper();
    private static final SecureRandom random = new SecureRandom();

    final ContentServer server;

    AccountApi(ContentServer server) {
        this.server = server;
    }

    void register(HttpServer http) {
        http.createContext("/account/signup", this::signUp);
        http.createContext("/account/login", this::login);
        http.createContext("/account/code_login", this::codeLogin);
        http.createContext("/2/oauth2/authorize", this::authorize);
        http.createContext("/oauth2.0/authorize", this::authorize);
        http.createContext("/account/reset_password", this::resetPassword);
        http.createContext("/account/checkin", this::checkIn);
        http.createContext("/account/vip", this::vip);
        http.createContext("/account/userinfo", this::userInfo);
        http.createContext("/account/nickname", this::nickname);
        http.createContext("/account/avatar", this::avatar);
        http.createContext("/account/profile", this::profile);
    }

    /** Sets a user's VIP end time (ms) in a data folder, as a purchase would. For tests only. */
    public static void setVipEndTime(File data, String userName, long endMillis) throws IOException {
        synchronized (AccountApi.class) {
            ObjectNode users = users(data);
            ((ObjectNode) users.get(userName)).put("vip_end_time", endMillis);
            json.writerWithDefaultPrettyPrinter().writeValue(new File(data, USERS), users);
        }
    }

    static ObjectNode users(File data) throws IOException {
        File file = new File(data, USERS);
        return file.isFile() ? (ObjectNode) json.readTree(file) : json.createObjectNode();
    }

    void save(ObjectNode users) throws IOException {
        json.writerWithDefaultPrettyPrinter().writeValue(new File(server.data, USERS), users);
    }

    void signUp(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String name = form.getOrDefault("user_name", ""), password = form.getOrDefault("password", "");
        if (name.isEmpty() || password.isEmpty()) {
            server.send(exchange, 400, "{}");
            return;
        }
        ObjectNode user;
        synchronized (AccountApi.class) {
            ObjectNode users = users(server.data);
            if (users.has(name)) {
                server.send(exchange, 409, "{}");
                return;
            }
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            user = users.putObject(name);
            user.put("user_id", UUID.randomUUID().toString()).put("email", name).put("nickname", name)
                    .put("salt", Base64.getEncoder().encodeToString(salt)).put("hash", hash(password, salt))
                    .put("token", UUID.randomUUID().toString());
            user.putArray("checkins");
            save(users);
        }
        server.send(exchange, 200, account(name, user));
    }

    void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String name = form.getOrDefault("user_name", "");
        ObjectNode user;
        synchronized (AccountApi.class) {
            ObjectNode users = users(server.data);
            user = (ObjectNode) users.get(name);
            if (user == null || !MessageDigest.isEqual(
                    hash(form.getOrDefault("password", ""), Base64.getDecoder().decode(user.get("salt").asText())).getBytes(StandardCharsets.UTF_8),
                    user.get("hash").asText().getBytes(StandardCharsets.UTF_8))) {
                server.send(exchange, 401, "{}");
                return;
            }
            user.put("token", UUID.randomUUID().toString());
            save(users);
        }
        server.send(exchange, 200, account(name, user));
    }

    /** A web login's platform and authorization code: no platform checks it here, so it signs nobody in. */
    void codeLogin(HttpExchange exchange) throws IOException {
        form(exchange);
        server.send(exchange, 401, "{}");
    }

    void resetPassword(HttpExchange exchange) throws IOException {
        String email = form(exchange).getOrDefault("email", "");
        synchronized (AccountApi.class) {
            ObjectNode users = users(server.data);
            for (JsonNode user : users) {
                if (!email.isEmpty() && email.equalsIgnoreCase(user.path("email").asText())) {
                    ((ObjectNode) user).put("reset_token", UUID.randomUUID().toString());
                    save(users);
                    server.send(exchange, 200, "{}");
                    return;
                }
            }
        }
        server.send(exchange, 404, "{}");
    }

    /** GET: today's status; POST: checks in for today (once a day). */
    void checkIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        ObjectNode status;
        synchronized (AccountApi.class) {
            ObjectNode users = users(server.data);
            ObjectNode user = byToken(users, form.get("token"));
            if (user == null) {
                server.send(exchange, 401, "{}");
                return;
            }
            TreeSet<LocalDate> days = new TreeSet<>();
            for (JsonNode day : user.withArray("checkins")) days.add(LocalDate.parse(day.asText()));
            LocalDate today = LocalDate.now();
            if ("POST".equals(exchange.getRequestMethod()) && days.add(today)) {
                ((ArrayNode) user.withArray("checkins")).add(today.toString());
                save(users);
            }
            int continuous = 0;
            for (LocalDate day = days.contains(today) ? today : today.minusDays(1); days.contains(day); day = day.minusDays(1))
                continuous++;
            status = json.createObjectNode().put("count", days.size()).put("continuous", continuous).put("ischeckin", days.contains(today));
        }
        server.send(exchange, 200, status);
    }

    void vip(HttpExchange exchange) throws IOException {
        ObjectNode user;
        synchronized (AccountApi.class) {
            user = byToken(users(server.data), form(exchange).get("token"));
        }
        if (user == null) server.send(exchange, 401, "{}");
        else server.send(exchange, 200, json.createObjectNode().put("vip_end_time", user.path("vip_end_time").asLong(0)));
    }

    static ObjectNode byToken(ObjectNode users, String token) {
        if (token == null || token.isEmpty()) return null;
        for (Iterator<JsonNode> it = users.elements(); it.hasNext(); ) {
            JsonNode user = it.next();
            if (token.equals(user.path("token").asText())) return (ObjectNode) user;
        }
        return null;
    }

    static ObjectNode account(String name, ObjectNode user) {
        return json.createObjectNode().put("user_id", user.get("user_id").asText()).put("user_name", name)
                .put("nickname", user.get("nickname").asText()).put("token", user.get("token").asText());
    }

    static String hash(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query's parameters, and for a POST the form body's too. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>(ContentServer.query(exchange));
        if (!"POST".equals(exchange.getRequestMethod())) return params;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    void userInfo(HttpExchange exchange) throws IOException {
        ObjectNode user;
        synchronized (AccountApi.class) {
            user = byToken(users(server.data), form(exchange).get("token"));
        }
        if (user == null) server.send(exchange, 401, "{}");
        else server.send(exchange, 200, account(user.get("email").asText(), user).without("token"));
    }

    /** POST: sets the nickname (not empty). */
    void nickname(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String nickname = form.getOrDefault("nickname", "").trim();
        synchronized (AccountApi.class) {
            ObjectNode users = users(server.data);
            ObjectNode user = byToken(users, form.get("token"));
            if (user == null || nickname.isEmpty()) {
                server.send(exchange, user == null ? 401 : 400, "{}");
                return;
            }
            user.put("nickname", nickname);
            save(users);
        }
        server.send(exchange, 200, "{}");
    }

    /** POST: the request body (an image) becomes the avatar; GET: the avatar image. */
    void avatar(HttpExchange exchange) throws IOException {
        ObjectNode user;
        synchronized (AccountApi.class) {
            user = byToken(users(server.data), ContentServer.query(exchange).get("token"));
        }
        if (user == null) {
            server.send(exchange, 401, "{}");
            return;
        }
        File file = new File(server.data, "avatars/" + user.get("user_id").asText());
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            byte[] image = body.toByteArray();
            if (image.length == 0) {
                server.send(exchange, 400, "{}");
                return;
            }
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), image);
            server.send(exchange, 200, "{}");
        } else if (!file.isFile()) {
            server.send(exchange, 404, "{}");
        } else {
            byte[] image = java.nio.file.Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, image.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        }
    }

    /** The profile page: nickname, check-in days and the app's cmd:// links. */
    void profile(HttpExchange exchange) throws IOException {
        ObjectNode user;
        synchronized (AccountApi.class) {
            user = byToken(users(server.data), form(exchange).get("token"));
        }
        if (user == null) {
            server.send(exchange, 401, "{}");
            return;
        }
        String name = escape(user.get("nickname").asText());
        String page = "<html><head><title>" + name + "</title></head><body>"
                + "<a id='avatar' href='cmd://userinfo/changeHeadIcon'>Avatar</a>"
                + "<p><a id='name' href='cmd://userinfo/editUserName?username=" + java.net.URLEncoder.encode(user.get("nickname").asText(), "UTF-8") + "'>" + name + "</a></p>"
                + "<p>Check-ins: " + user.withArray("checkins").size() + " <a id='signin' href='cmd://userinfo/signInAction'>Check in</a></p>"
                + "<p><a href='cmd://user/vip_desc'>VIP</a> <a href='cmd://user/vip_buy'>Buy VIP</a></p>"
                + "<p><a href='cmd://userinfo/getPlayHistoryInfo'>Play history</a></p>"
                + "<p><a href='cmd://user/logout'>Sign out</a></p>"
                + "<script>function setUserName(n){document.getElementById('name').textContent=decodeURIComponent(n.replace(/\\+/g,' '));}"
                + "function setSignIn(){document.getElementById('signin').textContent='Checked in';}function setVipRedirect(v){}</script>"
                + "</body></html>";
        sendPage(exchange, page);
    }

    /** The sign-in platform's authorize page: its link goes to the redirect address with a new code. */
    void authorize(HttpExchange exchange) throws IOException {
        String redirect = ContentServer.query(exchange).getOrDefault("redirect_uri", "");
        String code = UUID.randomUUID().toString().replace("-", "");
        sendPage(exchange, "<html><body><p>This sign-in page checks no account.</p>"
                + "<a id='authorize' href='" + escape(redirect) + "?code=" + code + "'>Authorize</a></body></html>");
    }

    static void sendPage(HttpExchange exchange, String page) throws IOException {
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (java.io.OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
