/*
 * The article part of the stand-in content server (see ContentServer): an article with its text,
 * a channel's play list, the articles' media and the listen log, from articles.json,
 * channels.json and media/ (an article plays media/<uuid>.wav, or the shared media/article.wav).
 * Listen logs that clients send are kept in memory and answered back on GET.
 */
package com.altatro.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

class ArticleApi {
    final ContentServer server;
    final ArrayNode listenLogs;

    ArticleApi(ContentServer server) {
        this.server = server;
        listenLogs = server.json.createArrayNode();
    }

    void register(HttpServer http) {
        http.createContext("/ting/article", this::article);
        http.createContext("/ting/playlist", this::playlist);
        http.createContext("/ting/media/", this::media);
        http.createContext("/ting/listenlog", this::listenLog);
    }

    JsonNode find(String uuid) throws IOException {
        for (JsonNode article : server.read("articles.json"))
            if (article.get("uuid").asText().equals(uuid)) return article;
        return null;
    }

    void article(HttpExchange exchange) throws IOException {
        JsonNode article = find(ContentServer.query(exchange).get("id"));
        server.send(exchange, article == null ? 404 : 200, article == null ? "{}" : article);
    }

    void playlist(HttpExchange exchange) throws IOException {
        String uuid = ContentServer.query(exchange).get("channel");
        ContentApi content = new ContentApi(server);
        List<JsonNode> articles = content.articles();
        JsonNode channel = uuid == null ? null : content.channel(uuid, articles);
        if (channel == null) {
            server.send(exchange, 404, "{}");
            return;
        }
        ObjectNode answer = server.json.createObjectNode();
        answer.set("channel", channel);
        ArrayNode list = answer.putArray("articles");
        for (JsonNode article : articles)
            if (uuid.equals(article.get("parent_uuid").asText())) list.add(article);
        server.send(exchange, 200, answer);
    }

    void media(HttpExchange exchange) throws IOException {
        String uuid = exchange.getRequestURI().getPath().substring("/ting/media/".length());
        if (find(uuid) == null) {
            server.send(exchange, 404, "{}");
            return;
        }
        File file = new File(server.data, "media/" + uuid + ".wav");
        if (!file.isFile()) file = new File(server.data, "media/article.wav");
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    void listenLog(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonNode logs = server.json.readTree(exchange.getRequestBody());
            if (!logs.isArray()) {
                server.send(exchange, 400, "{}");
                return;
            }
            synchronized (listenLogs) {
                listenLogs.addAll((ArrayNode) logs);
            }
            server.send(exchange, 200, "{\"status\":0}");
        } else {
            synchronized (listenLogs) {
                server.send(exchange, 200, listenLogs);
            }
        }
    }
}
