/*
 * Stand-in for the game's PPI and ad server (not rebuilt here), on this machine at the address
 * that stubs/hosts gives bbs.example: the device log (/ppi/setppi.aspx) over HTTPS on port 443,
 * with TwitterServer's certificate, and the ad requests whose URLs the adPromotion library's
 * stand-in (Engine) builds, over HTTP on port 80. Open events and the banner (shown to an app that
 * the device registered) are set by whoever starts it: AdServer.start(), then AdServer.events /
 * banner.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves ad-promotion pages from one static handler, which parses the raw query into a map and
 * then, holding the events lock, picks a reply by page name. Device registrations ("dev app") and
 * claimed events ("dev event") are kept in concurrent sets. Every start() clears all of this
 * state, but the HTTP and HTTPS servers are bound only once until stop(). A setppi.aspx request
 * gets 404 unless it came over HTTPS. The reward list is Base64 JSON, encrypted with des() under
 * Engine.DES_KEY.
 */
public class AdServer {
    /** Open events, id to title; the banner's HTML, or null for none. */
    public static final Map<Integer, String> events = new TreeMap<>();
    public static volatile String banner;
    /** Each device log received, as its query's fields. */
    public static final List<Map<String, String>> deviceLogs = new CopyOnWriteArrayList<>();
    private static final Set<String> registered = ConcurrentHashMap.newKeySet();
    private static final Set<String> claimed = ConcurrentHashMap.newKeySet();
    private static HttpServer server;
    private static HttpsServer https;

    public static synchronized void start() throws IOException, GeneralSecurityException {
        events.clear();
        banner = null;
        deviceLogs.clear();
        registered.clear();
        claimed.clear();
        if (server != null)
            return;
        InetAddress ip = InetAddress.getByName("bbs.example");
        server = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        server.createContext("/ppi/", AdServer::handle);
        server.start();
        https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(TwitterServer.ssl()));
        https.createContext("/ppi/setppi.aspx", AdServer::handle);
        https.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            https.stop(0);
        }
        server = null;
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String p : (query == null ? "" : query).split("&")) {
            String[] kv = p.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String page = ex.getRequestURI().getPath().substring("/ppi/".length()), dev = q.get("dev"), body;
        synchronized (events) {
            switch (page) {
            case "setppi.aspx":
                if (!(ex instanceof HttpsExchange)) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                deviceLogs.add(q);
                body = "";
                break;
            case "ppireg.aspx":
                registered.add(dev + " " + q.get("app"));
                List<String> open = events.keySet().stream().map(String::valueOf).filter(id -> !claimed.contains(dev + " " + id)).toList();
                body = open.isEmpty() ? "ErrorCode:0" : "ErrorCode:2 EventList:" + String.join(",", open);
                break;
            case "banner.aspx":
                body = banner == null || !registered.contains(dev + " " + q.get("app")) ? "0" : banner;
                break;
            case "rewardlist.aspx":
                StringBuilder json = new StringBuilder("[");
                events.forEach((id, title) -> json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(id).append(",\"title\":\"").append(title).append("\"}"));
                String rjson = Base64.getEncoder().encodeToString(json.append("]").toString().getBytes(StandardCharsets.UTF_8));
                body = "TIMEKEY=" + des(q.get("timekey")) + "&RJSON=" + des(rjson);
                break;
            case "ppiitem.aspx":
                String event = q.get("event");
                body = !events.containsKey(Integer.valueOf(event)) ? "-3" : claimed.add(dev + " " + event) ? "1" : "0";
                break;
            case "isplayed.aspx":
                body = registered.contains(dev + " " + q.get("app")) ? "100" : "101";
                break;
            default:
                ex.sendResponseHeaders(404, -1);
                return;
            }
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** DES/ECB/PKCS5Padding under the stand-in's key, then Base64 and URL encoding. */
    public static String des(String plain) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Engine.DES_KEY.getBytes(StandardCharsets.US_ASCII), "DES"));
            return URLEncoder.encode(Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
