/*
 * Stands in for the app's API servers (the main API host, the suggest and event-log hosts and
 * the chat/feature API host): one small HTTP server on the loopback address that every request
 * of the app is pointed at (system property mercari.api.url). It keeps its state in memory and
 * answers in the app's envelope. Start: java ...ApiServer [port] (default 8089), or
 * ApiServer.start(port) in the same JVM (port 0 = any free port).
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, job -> {
        Thread t = new Thread(job, "api-server");
        t.setDaemon(true);
        return t;
    });
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store("http://localhost:" + http.getAddress().getPort());
        AuthApi.register(this, store);
        MasterApi.register(this, store);
        ItemApi.register(this, store);
        SearchApi.register(this, store);
        SellApi.register(this, store);
        TradeApi.register(this, store);
        ChatApi.register(this, store);
        UserApi.register(this, store);
        MoneyApi.register(this, store);
        InstantApi.register(this, store);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the loopback address; port 0 takes any free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server on port " + port, e);
        }
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API server listening on " + server.baseUrl());
        System.out.println("Payment provider key (mercari.adyen.key): " + server.cardKey());
    }

    /** http://localhost:PORT, the value for the system property mercari.api.url. */
    public String baseUrl() {
        return store.baseUrl;
    }

    /** The payment provider's public key ("exponent|modulus" in hex), the value for mercari.adyen.key. */
    public String cardKey() {
        return CardData.publicKey(store.cardKeys);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The state, for tests in the same JVM (the mails and SMS codes "sent": lastMessageTo, smsCode). */
    public Store store() {
        return store;
    }

    /** One endpoint: returns the "data" of the envelope, or throws ApiError. */
    interface Route {
        Object call(Req r);
    }

    void on(Route route, String... paths) {
        for (String p : paths) {
            routes.put(normalise(p), route);
        }
    }

    Route route(String path) {
        return routes.get(path);
    }

    static String normalise(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = normalise(ex.getRequestURI().getPath());
        try {
            if (path.startsWith("photos/")) {
                byte[] photo = store.photo(path.substring("photos/".length()));
                send(ex, photo == null ? 404 : 200, "image/jpeg", photo == null ? new byte[0] : photo);
                return;
            }
            Route route = routes.get(path);
            Req r = parse(ex);
            if (path.equals("paypal")) {
                // The payment provider's page (opened in a custom tab): approves the session and
                // sends the buyer back through the return link with the payload buying needs.
                ex.getResponseHeaders().set("Location", r.params.get("return") + "?resultCode=authorised&payload="
                        + r.params.get("session"));
                send(ex, 302, "text/plain", new byte[0]);
                return;
            }
            if (path.matches("transaction/\\d+")) {
                String html;
                r.params.putIfAbsent("_access_token", r.params.get("access_token"));
                synchronized (store) {
                    r.resolveSession(store);
                    html = r.user == null ? "<p>Please sign in.</p>"
                            : WebPages.trading(this, store, r, Long.parseLong(path.substring(12)));
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject out = new JsonObject();
            int status = 200;
            try {
                if (route == null) {
                    throw new ApiError(404, "RecordNotFoundException", "No such API: " + path);
                }
                Object data;
                synchronized (store) {
                    r.resolveSession(store);
                    data = route.call(r);
                }
                out.addProperty("result", "OK");
                out.add("meta", r.meta);
                out.add("data", data == null ? new JsonObject() : Json.tree(data));
            } catch (ApiError | NumberFormatException e) {
                ApiError error = e instanceof ApiError ? (ApiError) e : ApiError.invalid("Please check the numbers you entered.");
                status = error.status;
                out.addProperty("result", "error");
                out.add("errors", Json.arr(Json.obj("code", error.code, "message", error.getMessage())));
                r.meta.addProperty("show_error_page", false);
                out.add("meta", r.meta);
            }
            send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Query, url-encoded form, multipart form and JSON bodies, merged into one parameter map. */
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestMethod());
        decodeForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            Multipart.parse(body, type, r.params, r.files);
        } else if (type.contains("json") && body.length > 0) {
            JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    r.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        } else if (type.startsWith("text/plain")) {
            r.params.put("body", new String(body, StandardCharsets.UTF_8));
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void decodeForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
