// Stand-in for the app's API server (not to be had here): own code on 127.0.0.1 over TLS, doing
// the real work: otp issues a one-time code it remembers (and prints, as the text message would
// bring it to the user), verify trades a right code for a fresh
// token, logout ends the token, update serves the current release, profile needs a valid Bearer
// token and answers 426 with the release to clients below the minimum version, and /frame.apk
// serves the release's bytes. Tests and the start route the release host to 127.0.0.1 (hosts file).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer implements AutoCloseable {
    /** The host that Release allows; the hosts file routes it to this machine. */
    public static final String HOST = "app.photobox.example";
    private static SSLContext tls;
    private final SecureRandom random = new SecureRandom();
    public final HttpsServer server;
    public final long minVersion;
    /** The one-time code last issued, by phone number. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The live tokens, with the phone each was issued to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The current release (the update object), or null; and the bytes served as /frame.apk. */
    public volatile JSONObject release;
    public volatile byte[] apk = new byte[0];

    public ApiServer(long minVersion) throws Exception {
        this.minVersion = minVersion;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/api/", this::api);
        server.createContext("/frame.apk", exchange -> send(exchange, 200, apk));
        server.start();
    }

    /** The base address for the app's ApiClient. */
    public String baseUrl() {
        return origin() + "/api/";
    }

    public String origin() {
        return "https://" + HOST + ":" + server.getAddress().getPort();
    }

    /** Serves apk as /frame.apk and release, with its url, sha256 and size, as the current release. */
    public void serve(JSONObject release, byte[] apk) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(apk)) hex.append(String.format("%02x", b));
        this.apk = apk;
        this.release = release.put("url", origin() + "/frame.apk").put("sha256", hex).put("size", apk.length);
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            String method = exchange.getRequestMethod();
            if (path.equals("otp") && method.equals("POST")) {
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(request.getString("phone"), code);
                System.out.println("otp " + request.getString("phone") + ": " + code);
                json(exchange, 200, new JSONObject().put("sent", true));
            } else if (path.equals("verify") && method.equals("POST")) {
                String phone = request.getString("phone");
                if (!request.getString("code").equals(codes.get(phone))) {
                    json(exchange, 401, new JSONObject().put("error", "wrong code"));
                    return;
                }
                codes.remove(phone);
                byte[] bytes = new byte[32];
                random.nextBytes(bytes);
                StringBuilder fresh = new StringBuilder();
                for (byte b : bytes) fresh.append(String.format("%02x", b));
                tokens.put(fresh.toString(), phone);
                json(exchange, 200, new JSONObject().put("token", fresh).put("expires", System.currentTimeMillis() / 1000 + 3600).put("phone", phone));
            } else if (path.equals("logout")) {
                if (token != null) tokens.remove(token);
                json(exchange, 200, new JSONObject());
            } else if (path.equals("update") && method.equals("GET")) {
                json(exchange, 200, new JSONObject().put("update", release == null ? JSONObject.NULL : release));
            } else if (path.equals("profile")) {
                String version = exchange.getRequestHeaders().getFirst("X-Frame-App-Version");
                if (version == null || Long.parseLong(version) < minVersion) {
                    json(exchange, 426, release == null ? new JSONObject() : new JSONObject().put("update", release));
                } else if (token == null || !tokens.containsKey(token)) {
                    json(exchange, 401, new JSONObject().put("error", "sign in"));
                } else {
                    json(exchange, 200, new JSONObject().put("phone", tokens.get(token)));
                }
            } else {
                json(exchange, 404, new JSONObject().put("error", "not found"));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "{\"error\":\"bad request\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A certificate for HOST made with the JDK's keytool, trusted as the JVM's default for
     * HttpsURLConnection.
     */
    public static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("frame-tls", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "host", "-keyalg", "EC", "-validity", "2", "-dname", "CN=" + HOST,
                    "-ext", "SAN=dns:" + HOST, "-keystore", store.getPath(), "-storetype", "PKCS12",
                    "-storepass", "frame-test").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, "frame-test".toCharArray());
            }
            store.delete();
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "frame-test".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return tls;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
