package com.bridevo.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (its HTTP API), which can't be had: the JDK's HttpServer on
 * 127.0.0.1 and a free port, answering each endpoint from the request and one in-memory Store.
 * Answers have the shape the app's JSON classes read: {"code": int, "message": String, "result": T}.
 */
public class BackendServer {

    /** One endpoint: the request in, the answer (an envelope from ok/fail, or raw bytes) out. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;
    private ChatServer chat;

    public BackendServer() {
        Api.register(this);
        HomeApi.register(this);
        DiscoverApi.register(this);
        ChatApi.register(this);
        MeApi.register(this);
        OthersApi.register(this);
        RegisterApi.register(this);
        AccountApi.register(this);
    }

    /** name is the endpoint's file ("a-info-login.do") or "file:action" ("config.php:getRecommendCon"). */
    public void route(String name, Route route) {
        routes.put(name, route);
    }

    public Route route(String name) {
        return routes.get(name);
    }

    public BackendServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (chat != null) {
            try {
                chat.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the chat server (WebSocket, on the same store) and returns its ws:// address. */
    public String startChat() {
        if (chat == null) {
            chat = new ChatServer(store);
            try {
                chat.startAndWait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return chat.url();
    }

    /** The chat server, once startChat has run. */
    public ChatServer chat() {
        return chat;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Call call = new Call(exchange);
            String path = exchange.getRequestURI().getPath().substring(1);
            Route route = routes.get(call.params.containsKey("action") ? path + ":" + call.params.get("action") : path);
            if (route == null) {
                route = routes.get(path.contains("/") ? path.substring(0, path.indexOf('/')) + "/" : path);
            }
            Object answer = route == null ? null : route.handle(call);
            if (answer == null) {
                status = 404;
                body = "{}".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "application/octet-stream";
            } else {
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static Map<String, Object> ok(Object result) {
        return envelope(200, "", result);
    }

    public static Map<String, Object> fail(int code, String message) {
        return envelope(code, message, null);
    }

    static Map<String, Object> envelope(int code, String message, Object result) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("message", message);
        map.put("result", result);
        return map;
    }

    /** A request: its query and form parameters, its body, and the user its token names. */
    public class Call {
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;
        public final String token;
        public final Store.User user;
        public final String path;

        Call(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
            token = exchange.getRequestHeaders().getFirst("token");
            user = store.userByToken(token);
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
