package engine;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;


/**
 * Stand-ins for the Slug SDK's servers (stubs/hosts points their names at 127.0.0.4):
 * the remote config (config-cdn.example .../vendor-manifest.json: {code, data} with the config set here, refused
 * without the SDK's query), the files it lists (anything else on config-cdn.example, served from FILES), the
 * diversion test (api.example/abtest/diversion: experiment item 10001, "H5", for the openids in H5_GROUP, else
 * 10000) and error reports (api.example/slugsdk/report: kept in REPORTS); the page's images (img.slugweb.example,
 * 127.0.0.5: GET /<w>x<h>.png makes a PNG of that size).
 */
public final class SlugServers {
    public static final String CONFIG_HOST = "https://config-cdn.example";
    public static final String MANIFEST = CONFIG_HOST + "/slugteam/slug-hippy/tk/dist/android/vendor-manifest.json";

    /** The config's data object; the manifest answers it. */
    public static volatile JSONObject config = new JSONObject();
    /** Answers 500 to this many manifest requests first. */
    public static volatile int failManifest;
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, byte[]> FILES = Collections.synchronizedMap(new LinkedHashMap<>());
    public static final Set<String> H5_GROUP = Collections.synchronizedSet(new HashSet<>());
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<>());

    private SlugServers() {
    }

    public static void start() throws Exception {
        LoopbackServer.route(CONFIG_HOST + "/", SlugServers::file);
        LoopbackServer.route("https://img.slugweb.example/", SlugServers::image);
        LoopbackServer.route(MANIFEST, SlugServers::manifest);
        LoopbackServer.route("https://api.example/abtest/diversion", SlugServers::diversion);
        LoopbackServer.route("https://api.example/slugsdk/report", SlugServers::report);
    }

    /** Clears what the servers were given and were asked. */
    public static void reset() {
        config = new JSONObject();
        failManifest = 0;
        REQUESTS.clear();
        FILES.clear();
        H5_GROUP.clear();
        REPORTS.clear();
    }

    private static void manifest(HttpExchange exchange) throws IOException {
        REQUESTS.add(exchange.getRequestURI().toString());
        if (failManifest > 0) {
            failManifest--;
            LoopbackServer.reply(exchange, 500, "{}");
            return;
        }
        Map<String, String> q = LoopbackServer.query(exchange);
        JSONObject answer = new JSONObject();
        try {
            if (!"android".equals(q.get("os")) || q.get("sdkVersion") == null) {
                answer.put("code", 1001).put("msg", "os and sdkVersion wanted");
            } else {
                answer.put("code", 0).put("data", config);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        LoopbackServer.reply(exchange, 200, answer.toString());
    }

    private static void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        REQUESTS.add(exchange.getRequestURI().toString());
        byte[] body = FILES.get(path);
        if (body == null) {
            LoopbackServer.reply(exchange, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            LoopbackServer.reply(exchange, 200, "application/octet-stream", body);
        }
    }

    private static void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        REQUESTS.add(exchange.getRequestURI().toString());
        if (!path.matches("/[1-9]\\d{0,3}x[1-9]\\d{0,3}\\.png")) {
            LoopbackServer.reply(exchange, 404, "text/plain", ("no image " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        LoopbackServer.replyPng(exchange, path.substring(1, path.length() - 4));
    }

    private static void diversion(HttpExchange exchange) throws IOException {
        Map<String, String> q = LoopbackServer.query(exchange);
        REQUESTS.add(exchange.getRequestURI().toString());
        String openid = q.get("openid");
        JSONObject answer = new JSONObject();
        try {
            if (openid == null || openid.isEmpty() || !"10000".equals(q.get("experiment_id"))) {
                answer.put("code", 1002).put("msg", "openid and a known experiment wanted");
            } else {
                answer.put("code", 0).put("data", new JSONObject().put("experiment_id", q.get("experiment_id"))
                        .put("experiment_item_id", H5_GROUP.contains(openid) ? "10001" : "10000"));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        LoopbackServer.reply(exchange, 200, answer.toString());
    }

    private static void report(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        REPORTS.add(body);
        LoopbackServer.reply(exchange, 200, "{\"code\":0}");
    }
}
