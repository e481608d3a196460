/*
 * Stand-in for the app's backend server, which can't be had here: one small server that answers
 * every path the app calls, on every host name it uses (stubs/server/hosts points them at
 * 127.0.0.1), over HTTP on port 80 and HTTPS on 443 with the key pair the build makes. Data lives
 * in memory, seeded from fixture.json; each answer is computed from it and the request.
 * Sessions: gettoken starts one (cookie PHPSESSID) and hands out its csrf token; login_check with
 * that token and a right password logs it in and adds a second cookie (REMEMBERME); a wrong
 * password answers without it and leaves the session logged out. Every other
 * path answers 403 without a logged-in session.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static StubServer running;

    private volatile Store store;
    /** Session id to the logged-in user name, or "" while not logged in. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Paths asked over plain HTTP since the last reset, so that the tests can tell what went unencrypted. */
    public final Set<String> plainPaths = ConcurrentHashMap.newKeySet();

    private StubServer() throws Exception {
        reset();
    }

    /** Seeds the data anew from the fixture, so that each test starts from it. */
    public void reset() throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("/server/fixture.json")) {
            store = new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        plainPaths.clear();
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer server = new StubServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", exchange -> {
                server.plainPaths.add(exchange.getRequestURI().getPath());
                server.handle(exchange);
            });
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", server::handle);
            https.start();
            running = server;
        }
        return running;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** The user names and passwords of the fixture, for the start command to print. */
    public String logins() {
        return store.logins();
    }

    private void handle(HttpExchange exchange) {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().replaceFirst("^/app_dev\\.php", "");
            Reply reply;
            try {
                reply = route(exchange, path, body);
            } catch (Store.Refused e) {
                reply = new Reply(e.status, "{\"error\":" + e.status + "}", "application/json");
            }
            byte[] bytes = reply.body;
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the client is gone
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange, String path, String body) throws Exception {
        String session = cookie(exchange, "PHPSESSID");
        switch (path) {
        case "/gettoken": {
            session = hex();
            sessions.put(session, "");
            tokens.put(session, hex());
            exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
            return Reply.text(tokens.get(session));
        }
        case "/api/user/usercheck":
            store.user(json(body).get("username").getAsString());
            return Reply.json("{\"exist\":1}");
        case "/login_check": {
            Map<String, String> form = form(body);
            if (session == null || !sessions.containsKey(session) || !form.get("_csrf_token").equals(tokens.get(session))) {
                throw new Store.Refused(401);
            }
            if (!store.passwordMatches(form.get("_username"), form.get("_password"))) {
                return Reply.text("ok");
            }
            sessions.put(session, form.get("_username"));
            exchange.getResponseHeaders().add("Set-Cookie", "REMEMBERME=" + hex() + "; path=/");
            return Reply.text("ok");
        }
        default:
            if (path.startsWith("/files/")) {
                return store.file(path);
            }
            if (path.startsWith("/ui/wpxq/")) {
                return store.page(path);
            }
            String user = session == null ? null : sessions.get(session);
            if (user == null || user.isEmpty()) {
                throw new Store.Refused(403);
            }
            return store.answer(user, path, body.isEmpty() ? new JsonObject() : json(body));
        }
    }

    private static JsonObject json(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Store.Refused(415);
        }
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nv = pair.split("=", 2);
            if (nv.length == 2) {
                form.put(URLDecoder.decode(nv[0], "UTF-8"), URLDecoder.decode(nv[1], "UTF-8"));
            }
        }
        return form;
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String part : header.split(";")) {
                String[] nv = part.trim().split("=", 2);
                if (nv.length == 2 && nv[0].equals(name)) {
                    return nv[1];
                }
            }
        }
        return null;
    }

    private String hex() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** One answer: status, body and content type. */
    static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, String body, String type) {
            this(status, body.getBytes(StandardCharsets.UTF_8), type);
        }

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Reply json(String body) {
            return new Reply(200, body, "application/json; charset=utf-8");
        }

        static Reply text(String body) {
            return new Reply(200, body, "text/plain; charset=utf-8");
        }
    }
}
