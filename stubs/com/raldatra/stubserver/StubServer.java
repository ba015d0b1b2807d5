/*
 * Stand-in server. It stands in for the three servers the app talks to and that can't be had on
 * this machine: the booking server (REST API under /api/v5_1/), the realtime server (departures,
 * traininformation, callingpattern) and the sign-in (SSO) server (migration_token). It is an
 * in-process JDK HttpServer on 127.0.0.1 and a free port, keeps its state in memory and computes
 * every answer from the request, in the JSON shapes the app's own models read.
 *
 * Start it with StubServer.start() (idempotent; returns the base URL "http://127.0.0.1:<port>/"),
 * stop it with StubServer.stop(). start() points the app's config.EnvironmentProvider (booking,
 * realtime and SSO environments) at scheme "http", host "127.0.0.1" and StubServer.port(), and the
 * proximity SDK's server address (DebugFlags.baseUrl) at its /proximity/ part (StubProximity).
 */
package com.raldatra.stubserver;

import com.raldatra.android.config.EnvironmentProvider;
import com.rennetec.library.DebugFlags;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public final class StubServer {

    /** The booking API prefix, as ApiBaseUrlInterceptor builds it. */
    static final String API_PREFIX = "/api/v5_1/";

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;
    private static StubState state;

    private StubServer() {
    }

    /**
     * Starts the server on 127.0.0.1 and a free port, once; later calls return the same URL.
     *
     * @return the base URL, "http://127.0.0.1:&lt;port&gt;/"
     */
    public static synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not listen", e);
        }
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        state = new StubState(baseUrl);
        server.createContext("/", StubServer::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        // The dispatcher thread takes the daemon flag of the thread that starts it, so a JVM that
        // never calls stop() can still exit.
        Thread starter = new Thread(server::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The app's own environment setting now names this server for the booking API, realtime
        // and SSO alike.
        EnvironmentProvider.useLocalServer("127.0.0.1", server.getAddress().getPort());
        DebugFlags.baseUrl = baseUrl + StubProximity.PREFIX + "/";
        return baseUrl;
    }

    /** Stops the server and drops its state; a later start() begins afresh on a new port. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            baseUrl = null;
            state = null;
        }
    }

    /** The base URL, starting the server if it is not running. */
    public static synchronized String baseUrl() {
        return start();
    }

    public static String scheme() {
        return "http";
    }

    public static String host() {
        return "127.0.0.1";
    }

    /** The port the server listens on, starting it if needed. */
    public static synchronized int port() {
        start();
        return server.getAddress().getPort();
    }

    /**
     * Opens a service incident: from now on every answer carries X-CT-Status: KO and GET incidents
     * lists it, until clearIncidents().
     */
    public static synchronized void reportIncident(String message, String link) {
        start();
        state.addIncident(message, link);
    }

    public static synchronized void clearIncidents() {
        start();
        state.clearIncidents();
    }

    /**
     * The reset token the server mailed to that address after POST account/password/request (the
     * mail's /password/TOKEN link), or null when none was asked for.
     */
    public static String mailedResetToken(String email) {
        StubState st;
        synchronized (StubServer.class) {
            start();
            st = state;
        }
        synchronized (st) {
            JsonObject user = st.userByEmail(StubState.normalizeEmail(email));
            for (java.util.Map.Entry<String, String> entry : st.resetTokens.entrySet()) {
                if (user != null && entry.getValue().equals(user.get("id").getAsString())) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    /** The push tokens registered (POST devices) for that user id ("visitor" without a user), oldest first. */
    public static List<String> registeredDevices(String owner) {
        StubState st;
        synchronized (StubServer.class) {
            start();
            st = state;
        }
        synchronized (st) {
            return new ArrayList<>(st.devices.getOrDefault(owner, new ArrayList<>()));
        }
    }

    /** The events the proximity SDK uploaded so far, each with the "app_id" it was sent under. */
    public static List<JsonObject> proximityEvents() {
        StubState st;
        synchronized (StubServer.class) {
            start();
            st = state;
        }
        synchronized (st) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject event : st.proximity.events) {
                out.add(event.deepCopy());
            }
            return out;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Request handling

    /** An HTTP error with the body the app's error mappers read. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        ApiError(int status, JsonObject body) {
            super(status + " " + body);
            this.status = status;
            this.body = body;
        }

        /** 422 with field errors: {"errors": {"field": ["message"]}}. */
        static ApiError validation(String field, String message) {
            JsonObject errors = new JsonObject();
            JsonArray list = new JsonArray();
            list.add(message);
            errors.add(field, list);
            JsonObject body = new JsonObject();
            body.add("errors", errors);
            return new ApiError(422, body);
        }

        /** Another 4xx with {"error": message, "code": code}. */
        static ApiError code(int status, String code, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("error", message);
            body.addProperty("code", code);
            return new ApiError(status, body);
        }

        static ApiError unauthorized() {
            return code(401, "unauthorized", "Authentication required");
        }

        static ApiError notFound(String what) {
            return code(404, "not_found", what + " not found");
        }
    }

    /** One parsed request. */
    static final class Req {
        final String method;
        final String path;
        final List<String> segments;
        final Map<String, List<String>> query;
        final HttpExchange exchange;
        final String rawBody;
        JsonObject body;

        Req(HttpExchange exchange, String path, String rawBody) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            this.path = path;
            this.segments = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(s);
                }
            }
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.rawBody = rawBody;
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> qs(String name) {
            List<String> v = query.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String seg(int i) {
            return i < segments.size() ? segments.get(i) : null;
        }

        /** The JSON body, or an empty object. */
        JsonObject json() {
            if (body == null) {
                if (rawBody == null || rawBody.trim().isEmpty()) {
                    body = new JsonObject();
                } else {
                    JsonElement e;
                    try {
                        e = JsonParser.parseString(rawBody);
                    } catch (RuntimeException ex) {
                        throw ApiError.code(400, "bad_request", "Malformed JSON body");
                    }
                    body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                }
            }
            return body;
        }

        /** The object under the body's root key, e.g. "passenger" in {"passenger": {...}}. */
        JsonObject part(String key) {
            JsonElement e = json().get(key);
            if (e == null || !e.isJsonObject()) {
                throw ApiError.validation(key, "is missing");
            }
            return e.getAsJsonObject();
        }

        /** The token of "Authorization: Token token="abc"", or null. */
        String token() {
            String auth = header("Authorization");
            if (auth == null) {
                return null;
            }
            int i = auth.indexOf("token=");
            if (i < 0) {
                return null;
            }
            String t = auth.substring(i + 6).trim();
            if (t.startsWith("\"")) {
                t = t.substring(1);
            }
            if (t.endsWith("\"")) {
                t = t.substring(0, t.length() - 1);
            }
            return t.isEmpty() ? null : t;
        }
    }

    /** An answer: status, content type and bytes. */
    static final class Res {
        final int status;
        final String contentType;
        final byte[] bytes;

        Res(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        static Res json(int status, JsonElement body) {
            return new Res(status, "application/json; charset=utf-8",
                    GSON.toJson(body == null ? JsonNull.INSTANCE : body).getBytes(StandardCharsets.UTF_8));
        }

        static Res json(JsonElement body) {
            return json(200, body);
        }

        static Res empty() {
            return new Res(204, null, new byte[0]);
        }

        static Res text(String contentType, String text) {
            return new Res(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Gson GSON = new Gson();

    private static void handle(HttpExchange exchange) throws IOException {
        Res res;
        StubState st;
        synchronized (StubServer.class) {
            st = state;
        }
        try {
            String path = exchange.getRequestURI().getRawPath();
            Req req = new Req(exchange, URLDecoder.decode(path, "UTF-8"), readBody(exchange.getRequestBody()));
            if (st == null) {
                res = Res.json(503, new JsonObject());
            } else {
                synchronized (st) {
                    res = route(st, req);
                }
            }
        } catch (ApiError e) {
            res = Res.json(e.status, e.body);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", String.valueOf(e));
            JsonObject body = new JsonObject();
            body.add("error", error);
            res = Res.json(500, body);
        }
        if (st != null) {
            exchange.getResponseHeaders().add("X-CT-Status", st.serviceStatus());
        }
        if (res.contentType != null) {
            exchange.getResponseHeaders().add("Content-Type", res.contentType);
        }
        if (res.status == 204 || res.bytes.length == 0) {
            exchange.sendResponseHeaders(res.status, -1);
        } else {
            exchange.sendResponseHeaders(res.status, res.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(res.bytes);
            }
        }
        exchange.close();
    }

    private static Res route(StubState st, Req req) {
        if (req.path.startsWith(API_PREFIX)) {
            return st.booking(req, req.segments.subList(2, req.segments.size()));
        }
        String first = req.seg(0);
        if ("departures".equals(first) || "traininformation".equals(first) || "callingpattern".equals(first)) {
            return StubRealtime.handle(st, req);
        }
        if ("migration_token".equals(first) && "POST".equals(req.method)) {
            return st.migrationToken(req);
        }
        if ("3ds".equals(first)) {
            return st.threeDSecure(req);
        }
        if (StubProximity.PREFIX.equals(first)) {
            return st.proximity.handle(req);
        }
        if (StubThreeDSecure.PREFIX.equals(first)) {
            return new StubThreeDSecure(st, st.booking.payments).handle(req);
        }
        throw ApiError.notFound("Route " + req.method + " " + req.path);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------
    // Small JSON and value helpers shared by the stand-in's classes

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A fresh random token (hex). */
    static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer integer(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    static Boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        }
        return out;
    }

    static JsonArray array(Iterable<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    static String isoInstant(Instant instant) {
        return instant.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Card numbers: the Luhn check the real server applies. */
    static boolean luhn(String number) {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean dbl = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    /** Card type as the app's CardType enum reads it. */
    static String cardType(String number) {
        if (number.startsWith("34") || number.startsWith("37")) {
            return "amex";
        }
        if (number.startsWith("4")) {
            return "visa";
        }
        if (number.startsWith("5") || number.startsWith("2")) {
            return "master_card";
        }
        return "cb";
    }
}
