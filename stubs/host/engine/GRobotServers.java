package engine;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-ins for GRobot's servers: the pack server (V2 query by page key, from the body or else the URL's query
 * ("?biz="), V1 by game id, and the packs
 * themselves), the log config server (open mode, fallback page, remote settings per game), the host whitelist,
 * the update report and the hot-fix patch hub (the patch published for the SDK version asked). Answers are computed from the request and from what was published here.
 */
public final class GRobotServers {
    private static final String PACKS = "https://sdk.vendor.example";
    private static final String TEST_PACKS = "https://testsdk.vendor.example";

    /** key (page key or game id) -> {version, zip, force} */
    private static final Map<String, Object[]> packs = new ConcurrentHashMap<>();
    /** game id -> log config answer */
    private static final Map<String, String> configs = new ConcurrentHashMap<>();
    /** SDK version -> {patch version, zip} */
    private static final Map<String, Object[]> patches = new ConcurrentHashMap<>();
    private static final Set<String> validHosts = ConcurrentHashMap.newKeySet();
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    /** Delay of each pack query answer, to let the page's 500 ms wait run out. */
    public static volatile int queryDelayMs = 0;

    private GRobotServers() {
    }

    public static void start() throws Exception {
        for (String base : new String[]{PACKS, TEST_PACKS}) {
            LoopbackServer.route(base + "/native/pack/nburl", e -> query(e, "biz"));
            LoopbackServer.route(base + "/native/pack/url", e -> query(e, "gameId"));
            LoopbackServer.route(base + "/pack/", GRobotServers::pack);
            LoopbackServer.route(base + "/native/sdk/log/config", GRobotServers::config);
            LoopbackServer.route(base + "/native/sdk/patch/fetch", GRobotServers::patchFetch);
            LoopbackServer.route(base + "/patch/", GRobotServers::patch);
        }
        LoopbackServer.route("https://api.example/v3/sdk/setting/whitelist_v2", GRobotServers::whitelist);
        for (String report : new String[]{"https://report.example", "https://staging.report.example"}) {
            LoopbackServer.route(report + "/native/sdk/log/report", e -> {
                reports.add(new String(read(e), StandardCharsets.UTF_8));
                LoopbackServer.reply(e, 200, "{\"code\":0}");
            });
        }
    }

    public static void reset() {
        packs.clear();
        patches.clear();
        configs.clear();
        validHosts.clear();
        reports.clear();
        queryDelayMs = 0;
    }

    /** Publishes a pack under a page key or game id; force: the page must wait for it. */
    public static void publish(String key, String version, byte[] zip, boolean force) {
        packs.put(key, new Object[]{version, zip, force});
    }

    /** Publishes a hot-fix patch for an SDK version. */
    public static void publishPatch(String sdkVersion, String version, byte[] zip) {
        patches.put(sdkVersion, new Object[]{version, zip});
    }

    /** The log config answered for a game (JSON: openMode, fallbackH5Url, extraParams, config). */
    public static void config(String gameId, String json) {
        configs.put(gameId, json);
    }

    public static void allowHost(String host) {
        validHosts.add(host);
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(HttpExchange e) throws IOException {
        try (InputStream in = e.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void query(HttpExchange e, String field) throws IOException {
        try {
            if (queryDelayMs > 0) {
                Thread.sleep(queryDelayMs);
            }
            JSONObject body = new JSONObject(new String(read(e), StandardCharsets.UTF_8));
            String key = body.optString(field, "");
            if (key.isEmpty()) { // a third-party page's request URL names it in its query
                key = LoopbackServer.query(e).getOrDefault(field, "");
            }
            Object[] pack = packs.get(key);
            if (pack == null) {
                LoopbackServer.reply(e, 200, new JSONObject().put("code", 404).put("msg", "no pack for " + key).toString());
                return;
            }
            String host = e.getRequestHeaders().getFirst("Host");
            String url = "https://" + host + "/pack/" + key + "/" + pack[0] + ".zip";
            JSONObject data = new JSONObject()
                    .put("downloadUrl", url)
                    .put("fileMD5", md5((byte[]) pack[1]))
                    .put("fileName", md5(url.getBytes(StandardCharsets.UTF_8)))
                    .put("urlMD5", md5(url.getBytes(StandardCharsets.UTF_8)))
                    .put("versionNo", pack[0]);
            LoopbackServer.reply(e, 200, new JSONObject().put("code", 0).put("force", pack[2]).put("data", data).toString());
        } catch (JSONException | InterruptedException ex) {
            LoopbackServer.reply(e, 400, "{\"code\":400}");
        }
    }

    private static void pack(HttpExchange e) throws IOException {
        String path = e.getRequestURI().getPath();
        String[] parts = path.substring("/pack/".length()).split("/");
        Object[] pack = parts.length == 2 ? packs.get(parts[0]) : null;
        if (pack == null || !parts[1].equals(pack[0] + ".zip")) {
            LoopbackServer.reply(e, 404, "text/plain", new byte[0]);
            return;
        }
        LoopbackServer.reply(e, 200, "application/zip", (byte[]) pack[1]);
    }

    private static void config(HttpExchange e) throws IOException {
        try {
            JSONObject body = new JSONObject(new String(read(e), StandardCharsets.UTF_8));
            String gameId = new JSONObject(body.optString("params", "{}")).optString("gameId", "");
            String config = configs.get(gameId);
            LoopbackServer.reply(e, 200, config == null ? "{\"openMode\":0}" : config);
        } catch (JSONException ex) {
            LoopbackServer.reply(e, 400, "{\"code\":400}");
        }
    }

    private static void patchFetch(HttpExchange e) throws IOException {
        try {
            JSONObject body = new JSONObject(new String(read(e), StandardCharsets.UTF_8));
            Object[] patch = patches.get(body.optString("sdkVersion", ""));
            if (patch == null) {
                LoopbackServer.reply(e, 200, "{\"code\":404}");
                return;
            }
            String url = "https://" + e.getRequestHeaders().getFirst("Host") + "/patch/" + patch[0] + ".zip";
            LoopbackServer.reply(e, 200, new JSONObject().put("code", 0).put("version", patch[0]).put("url", url)
                    .put("md5", md5((byte[]) patch[1])).toString());
        } catch (JSONException ex) {
            LoopbackServer.reply(e, 400, "{\"code\":400}");
        }
    }

    private static void patch(HttpExchange e) throws IOException {
        String name = e.getRequestURI().getPath().substring("/patch/".length());
        for (Object[] patch : patches.values()) {
            if (name.equals(patch[0] + ".zip")) {
                LoopbackServer.reply(e, 200, "application/zip", (byte[]) patch[1]);
                return;
            }
        }
        LoopbackServer.reply(e, 404, "text/plain", new byte[0]);
    }

    private static void whitelist(HttpExchange e) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String host : validHosts) {
            sb.append(md5((host + "_nbValidHost").getBytes(StandardCharsets.UTF_8))).append('\n');
        }
        LoopbackServer.reply(e, 200, "text/plain", sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
