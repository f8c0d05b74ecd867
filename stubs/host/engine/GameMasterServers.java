package engine;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the accel servers of the GameMaster part, on 127.0.0.3 (stubs/hosts): the API at
 * https://api.gamemaster.example (script lists and portal portraits per user with ETags, accel-info uploads,
 * counters) and a UDP echo service on port 7007 for delay queries. Answers are computed from the requests.
 */
public final class GameMasterServers {

    public static final String API = "https://api.gamemaster.example";
    public static final String ECHO_IP = "127.0.0.3";
    public static final int ECHO_PORT = 7007;

    /** counter name -> count; user id -> last accel-info JSON */
    public static final Map<String, Integer> counters = new ConcurrentHashMap<>();
    public static final Map<String, String> uploads = new ConcurrentHashMap<>();

    private static DatagramSocket echo;

    private GameMasterServers() {
    }

    public static synchronized void start() throws Exception {
        LoopbackServer.route(API + "/api/", GameMasterServers::api);
        if (echo == null) {
            echo = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ECHO_IP), ECHO_PORT));
            Thread t = new Thread(() -> {
                byte[] buffer = new byte[1500];
                while (true) {
                    try {
                        DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                        echo.receive(p);
                        echo.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "udp-echo");
            t.setDaemon(true);
            t.start();
        }
    }

    private static void api(HttpExchange exchange) throws IOException {
        // /api/{version}/{scope}/...
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        String method = exchange.getRequestMethod();
        String userId = query(exchange, "userId");
        if (path.length == 5 && "GET".equals(method) && "scripts".equals(path[4])) {
            String service = query(exchange, "serviceId");
            data(exchange, "{\"list\":\"base-" + path[3] + (service.isEmpty() ? "" : ",service-" + service)
                    + ",user-" + userId + "\"}");
        } else if (path.length == 5 && "GET".equals(method) && "portraits".equals(path[4])) {
            InetSocketAddress self = exchange.getLocalAddress();
            data(exchange, "{\"user\":\"" + userId + "\",\"nodes\":[\"" + self.getAddress().getHostAddress() + ":"
                    + self.getPort() + "\"]}");
        } else if (path.length == 7 && "POST".equals(method) && "users".equals(path[4]) && "gameAccel".equals(path[6])) {
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            uploads.put(path[5], body);
            LoopbackServer.reply(exchange, 201, "{\"userId\":\"" + path[5] + "\",\"bytes\":" + body.length() + "}");
        } else if (path.length == 6 && "POST".equals(method) && "counters".equals(path[4])) {
            int n = counters.merge(path[5], 1, Integer::sum);
            LoopbackServer.reply(exchange, 201, "{\"name\":\"" + path[5] + "\",\"count\":" + n + "}");
        } else {
            LoopbackServer.reply(exchange, 404, "{\"error\":\"no such api\"}");
        }
    }

    /** Replies with the JSON and its ETag, or 304 when the client already has it. */
    private static void data(HttpExchange exchange, String json) throws IOException {
        String etag = "\"" + md5(json) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        // Only an exact match of the whole If-None-Match header with this ETag gives 304, so a
        // header that lists several tags, or holds "*", gets the full 200 answer here, while HTTP
        // counts either as a match when it covers the current tag.
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            LoopbackServer.reply(exchange, 304, "text/plain", new byte[0]);
        } else {
            LoopbackServer.reply(exchange, 200, json);
        }
    }

    private static String query(HttpExchange exchange, String name) {
        return LoopbackServer.query(exchange).getOrDefault(name, "");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
