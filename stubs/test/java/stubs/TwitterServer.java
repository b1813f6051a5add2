/*
 * Stand-in for Twitter's API (a sign-in service, not rebuilt here), on this machine at the address
 * that stubs/hosts gives api.twitter.com: HTTPS POST /oauth/access_token (xAuth) and HTTP POST
 * /1/statuses/update.json. One account, set by whoever starts it. Start: TwitterServer.start(id,
 * password); the certificate comes from target/stub-server.p12, which the build makes.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TwitterServer {
    public static volatile String account, password;
    /** Each status posted, as received. */
    public static final List<String> statuses = new CopyOnWriteArrayList<>();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final AtomicLong ids = new AtomicLong(100000);
    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    private static boolean started;

    public static synchronized void start(String id, String pw) throws Exception {
        account = id;
        password = pw;
        statuses.clear();
        if (started)
            return;
        InetAddress ip = InetAddress.getByName("api.twitter.com");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        https.createContext("/oauth/access_token", TwitterServer::accessToken);
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        http.createContext("/1/statuses/update.json", TwitterServer::update);
        http.start();
        started = true;
    }

    /** TLS with the stand-ins' certificate (api.twitter.com and bbs.example), made by the build. */
    static SSLContext ssl() throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/stub-server.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String p : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = p.split("=", 2);
            if (kv.length == 2)
                m.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    static void answer(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    static void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex);
        // Only the three form fields are checked here; Twitter also requires this request to carry
        // an OAuth signature made with the app's consumer key and refuses it without one, but this
        // stub never reads the Authorization header.
        if (!"client_auth".equals(f.get("x_auth_mode")) || !f.get("x_auth_username").equals(account)
                || !f.get("x_auth_password").equals(password)) {
            answer(ex, 401, "Invalid user name or password");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        answer(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&screen_name=" + account);
    }

    static void update(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = TOKEN.matcher(auth == null ? "" : auth);
        String status = form(ex).get("status");
        // A token counts once accessToken has issued it and it appears in the Authorization
        // header; unlike Twitter, the oauth_signature and the token secret are never verified, so
        // an unsigned or wrongly signed request still posts.
        if (!m.find() || !tokens.contains(m.group(1)) || status == null) {
            answer(ex, 401, "{\"error\":\"Could not authenticate you.\"}");
            return;
        }
        statuses.add(status);
        String text = status.replace("\\", "\\\\").replace("\"", "\\\"");
        answer(ex, 200, "{\"id_str\":\"" + ids.incrementAndGet() + "\",\"text\":\"" + text + "\"}");
    }
}
