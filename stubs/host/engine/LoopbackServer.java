package engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in servers on the loopback range for the hosts that the code's URLs name (stubs/hosts points those names
 * at 127.0.0.x, one address a part). A part routes a URL prefix ("https://api.example/v1/") to its handler; one
 * server an address and port, https with the stand-in certificate of the build (target/loopback.jks), requests
 * dispatched by Host header and path.
 */
public final class LoopbackServer {

    private static final Map<InetSocketAddress, HttpServer> servers = new LinkedHashMap<>();
    private static final Map<String, HttpHandler> routes = new LinkedHashMap<>();

    private LoopbackServer() {
    }

    /** Routes every request whose URL starts with prefix (scheme://host[:port]/path) to handler. */
    public static synchronized void route(String prefix, HttpHandler handler) throws Exception {
        URI uri = URI.create(prefix);
        boolean https = "https".equals(uri.getScheme());
        int port = uri.getPort() > 0 ? uri.getPort() : https ? 443 : 80;
        routes.put(uri.getScheme() + "://" + uri.getHost() + ":" + port + (uri.getRawPath() == null ? "" : uri.getRawPath()), handler);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(uri.getHost()), port);
        if (!servers.containsKey(address)) {
            HttpServer server;
            if (https) {
                HttpsServer s = HttpsServer.create(address, 0);
                s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                server = s;
            } else {
                server = HttpServer.create(address, 0);
            }
            String scheme = https ? "https" : "http";
            server.createContext("/", exchange -> dispatch(scheme, port, exchange));
            // each exchange (and its TLS handshake) on its own thread, so one slow client holds up no other
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "loopback-" + port);
                t.setDaemon(true);
                return t;
            }));
            server.start();
            servers.put(address, server);
        }
    }

    public static void stopAll() {
        // stopped outside the lock: a request being dispatched needs it to finish
        List<HttpServer> stopping;
        synchronized (LoopbackServer.class) {
            stopping = new ArrayList<>(servers.values());
            servers.clear();
            routes.clear();
        }
        for (HttpServer server : stopping) {
            server.stop(0);
        }
    }

    /** Writes a reply with the given status and body. */
    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Replies with a PNG image of the size given as "<w>x<h>". */
    public static void replyPng(HttpExchange exchange, String size) throws IOException {
        String[] wh = size.split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        reply(exchange, 200, "image/png", out.toByteArray());
    }

    /** The request's query parameters, decoded (a name without "=" has the value ""). */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void dispatch(String scheme, int port, HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        String url = scheme + "://" + host + ":" + port + exchange.getRequestURI().getRawPath();
        HttpHandler best = null;
        int length = -1;
        synchronized (LoopbackServer.class) {
            for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
                if (url.startsWith(e.getKey()) && e.getKey().length() > length) {
                    best = e.getValue();
                    length = e.getKey().length();
                }
            }
        }
        if (best == null) {
            reply(exchange, 404, "text/plain", ("no stand-in for " + url).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            best.handle(exchange);
        } catch (IOException | RuntimeException e) {
            reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static SSLContext sslContext() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore", "target/loopback.jks");
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
