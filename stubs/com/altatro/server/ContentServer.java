/*
 * Stand-in for the app's content and account API server, which cannot be had here. It serves
 * HTTP on 127.0.0.1 and computes every answer from the data files in its data folder
 * (stubs/data/content). Each API part registers its own paths.
 */
package com.altatro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ContentServer {
    public static final File DATA = new File("stubs/data/content");

    final HttpServer http;
    /** The folder the server works in: a copy of the one it was started on. */
    public final File data;
    final ObjectMapper json = new ObjectMapper();
    private final StoreApi store;

    private ContentServer(File source) throws IOException {
        data = Files.createTempDirectory("content").toFile();
        copy(source, data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        new ContentApi(this).register(http);
        new AccountApi(this).register(http);
        new WordSyncApi(this).register(http);
        new ArticleApi(this).register(http);
        new MeApi(this).register(http);
        http.start();
        store = new StoreApi(this);
        store.start();
    }

    public static ContentServer start(File data) throws IOException {
        return new ContentServer(data);
    }

    /** The server works on a copy, so what it stores never changes the shipped data. */
    private static void copy(File from, File to) throws IOException {
        to.mkdirs();
        for (File file : from.listFiles()) {
            if (file.isDirectory()) copy(file, new File(to, file.getName()));
            else Files.copy(file.toPath(), new File(to, file.getName()).toPath());
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The store site's address (see StoreApi), on a port of its own. */
    public String storeUrl() {
        return store.url();
    }

    public void stop() {
        http.stop(0);
        try {
            store.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    JsonNode read(String name) throws IOException {
        return json.readTree(new File(data, name));
    }

    /** A data file, or an empty object when it was never written. */
    JsonNode readState(String name) throws IOException {
        File file = new File(data, name);
        return file.exists() ? json.readTree(file) : json.createObjectNode();
    }

    void write(String name, JsonNode value) throws IOException {
        json.writeValue(new File(data, name), value);
    }

    static Map<String, String> query(HttpExchange exchange) {
        return query(exchange.getRequestURI().getRawQuery());
    }

    /** The parameters of a raw query string; none for null. */
    static Map<String, String> query(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = (body instanceof String ? (String) body : json.writeValueAsString(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
