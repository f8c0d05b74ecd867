/*
 * Once start has registered handle under BASE with LoopbackServer, handle is called on that
 * server's threads for each request. It counts every request by decoded path in a concurrent map
 * that hits reads, then builds the zip or PNG in memory, with zip entry times fixed at 0 so they
 * don't follow the clock.
 */
package engine;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


/**
 * Stand-in for the server of NB page bundles and their images (https://nb.bundle.example, 127.0.0.6):
 * GET /bundle/<name>.zip makes a bundle zip: config.json (moduleId = name or ?module=, ?version=, ?minSdk=,
 * ?web=), the core JS and, unless ?nojs, the page JS. GET /img/<w>x<h>.png makes a PNG of that size.
 */
public final class NBBundleServer {
    public static final String BASE = "https://nb.bundle.example/";
    private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    private NBBundleServer() {
    }

    public static void start() throws Exception {
        LoopbackServer.route(BASE, NBBundleServer::handle);
    }

    /** How many requests came for a path ("/img/4x3.png"). */
    public static int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        Map<String, String> query = LoopbackServer.query(exchange);
        if (path.matches("/bundle/[\\w.-]+\\.zip")) {
            String name = path.substring(8, path.length() - 4);
            LoopbackServer.reply(exchange, 200, "application/zip", bundle(name, query));
        } else if (path.matches("/img/\\d+x\\d+\\.png")) {
            LoopbackServer.replyPng(exchange, path.substring(5, path.length() - 4));
        } else {
            LoopbackServer.reply(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] bundle(String name, Map<String, String> query) throws IOException {
        String module = query.getOrDefault("module", name);
        String config = "{\"moduleId\":\"" + module + "\",\"webUrl\":\"" + query.getOrDefault("web", BASE + "web/" + name)
                + "\",\"baseEntry\":\"core.android.js\",\"businessEntry\":\"index.android.js\",\"miniSdkVersion\":"
                + query.getOrDefault("minSdk", "1") + ",\"version\":\"" + query.getOrDefault("version", "1") + "\"}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "config.json", config);
            put(zip, "core.android.js", "// core for " + module + "\n");
            if (!query.containsKey("nojs")) {
                put(zip, "index.android.js", "// page " + module + "\n");
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
