/*
 * Once start has filled config and routed three URL prefixes, isdk checks an MD5 of the query
 * fields and SIGN_KEY against sign and hands out a random token tied to that openid. iproxy
 * answers only a matching X-Open-Id and X-Token pair and dispatches on the path after
 * /iproxy/api/. upload_cosSign makes a random triple: cos takes the first as q-ak, the second as
 * HMAC secret and the third as security token, and distribution_update then looks for what PUT
 * stored. The maps this code changes are changed under the class lock.
 */
package engine;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the share servers on loopback (stubs/hosts: 127.0.0.8): the iCreate server (tokens for a signed
 * identity, remote config, platform accounts bound by OAuth code, share ids, share reports, COS keys,
 * distributions) and the COS object store (signed HEAD and PUT of bucket/key, bytes kept in memory).
 */
public final class ShareServer {
    /** The key that the SDK signs its identity with (the SDK's placeholder; no real key). */
    static final String SIGN_KEY = "REFRESH_TOKEN_PLACEHOLDER";
    private static final Gson GSON = new Gson();

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> accounts = new HashMap<>();
    private static final Map<String, Map<String, Object>> shares = new HashMap<>();
    private static final Map<String, String[]> cosKeys = new HashMap<>();
    /** What was reported, published and stored; read by the start and the tests. */
    public static final List<Map<String, Object>> reports = new ArrayList<>();
    public static final List<Map<String, Object>> distributions = new ArrayList<>();
    public static final Map<String, byte[]> objects = new LinkedHashMap<>();
    /** The remote config that get_config answers. */
    public static final Map<String, Object> config = new LinkedHashMap<>();

    private ShareServer() {
    }

    public static synchronized void start() throws Exception {
        if (config.isEmpty()) {
            config.put("enableSDK", true);
            config.put("modifyTime", "2024-01-01 00:00:00");
            config.put("shareModule", Map.of("douyin", Map.of("permissions", List.of("user_info", "video.create"))));
        }
        LoopbackServer.route("https://icreate.example/isdk/api/", ShareServer::isdk);
        LoopbackServer.route("https://icreate.example/iproxy/api/", ShareServer::iproxy);
        LoopbackServer.route("https://cos.ap-nanjing.example/", ShareServer::cos);
    }

    private static void answer(HttpExchange exchange, int status, String msg, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("msg", msg);
        body.put("data", data);
        LoopbackServer.reply(exchange, 200, GSON.toJson(body));
    }

    private static void isdk(HttpExchange exchange) throws IOException {
        Map<String, String> q = LoopbackServer.query(exchange);
        if (!exchange.getRequestURI().getPath().endsWith("/get_server_time")) {
            answer(exchange, 404, "no such api", null);
            return;
        }
        String signed = "biz=" + q.get("biz") + "&openid=" + q.get("openid") + "&source=" + q.get("source")
                + "&user_type=" + q.get("user_type") + "&device_id=" + q.get("device_id")
                + (q.containsKey("t") ? "&t=" + q.get("t") : "") + "&key=" + SIGN_KEY;
        if (q.get("openid") == null || !md5(signed).equals(q.get("sign"))) {
            answer(exchange, 403, "bad sign", null);
            return;
        }
        String token = UUID.randomUUID().toString();
        synchronized (ShareServer.class) {
            tokens.put(token, q.get("openid"));
        }
        answer(exchange, 0, "ok", Map.of("token", token, "timeout", 300, "server_time", System.currentTimeMillis() / 1000));
    }

    private static synchronized void iproxy(HttpExchange exchange) throws IOException {
        String openId = exchange.getRequestHeaders().getFirst("X-Open-Id");
        String token = exchange.getRequestHeaders().getFirst("X-Token");
        if (token == null || openId == null || !openId.equals(tokens.get(token))) {
            answer(exchange, 401, "token invalid", null);
            return;
        }
        Map<String, Object> body = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                new TypeToken<LinkedHashMap<String, Object>>() {
                }.getType());
        if (body == null) {
            body = new LinkedHashMap<>();
        }
        String api = exchange.getRequestURI().getPath().substring("/iproxy/api/".length());
        String account = String.valueOf(body.getOrDefault("account", ""));
        String channel = String.valueOf(body.getOrDefault("channel_code", ""));
        List<Map<String, Object>> bound = accounts.computeIfAbsent(account, k -> new ArrayList<>());
        switch (api) {
            case "get_config":
                answer(exchange, 0, "ok", config);
                return;
            case "account/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> a : bound) {
                    if (channel.isEmpty() || channel.equals(a.get("channel_code"))) {
                        list.add(a);
                    }
                }
                answer(exchange, 0, "ok", list);
                return;
            }
            case "account/bind": {
                String code = String.valueOf(body.getOrDefault("code", ""));
                if (code.isEmpty() || channel.isEmpty()) {
                    answer(exchange, 400, "no code or channel", null);
                    return;
                }
                // The platform's open id for the code (a real server asks the platform)
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("accountId", channel + "-" + code);
                a.put("channel_code", channel);
                a.put("account", account);
                bound.removeIf(old -> a.get("accountId").equals(old.get("accountId")));
                bound.add(a);
                answer(exchange, 0, "ok", a);
                return;
            }
            case "account/unbind": {
                String id = String.valueOf(body.get("openid"));
                boolean removed = bound.removeIf(a -> id.equals(a.get("accountId")) && channel.equals(a.get("channel_code")));
                answer(exchange, removed ? 0 : 404, removed ? "ok" : "no such account " + id, removed ? Map.of() : null);
                return;
            }
            case "account/distribution_douyin_mobile_update": {
                String shareId = UUID.randomUUID().toString();
                shares.put(shareId, body);
                answer(exchange, 0, "ok", Map.of("shareId", shareId));
                return;
            }
            case "account/distribution_data_report":
                reports.add(body);
                answer(exchange, shares.containsKey(body.get("shareId")) ? 0 : 404, "reported", Map.of());
                return;
            case "upload_cosSign": {
                long now = System.currentTimeMillis() / 1000;
                String[] keys = {UUID.randomUUID().toString(), UUID.randomUUID().toString(), UUID.randomUUID().toString()};
                cosKeys.put(keys[0], new String[]{keys[1], keys[2]});
                answer(exchange, 0, "ok", Map.of(
                        "credentials", Map.of("tmpSecretId", keys[0], "tmpSecretKey", keys[1], "token", keys[2]),
                        "startTime", now - 60, "expiredTime", now + 1800, "path", "share/" + openId + "/"));
                return;
            }
            case "account/distribution_update": {
                for (String field : new String[]{"url", "cover"}) {
                    String value = String.valueOf(body.getOrDefault(field, ""));
                    if (value.startsWith("cos:") && !stored(value.substring(4))) {
                        answer(exchange, 404, "no object for " + field + " " + value, null);
                        return;
                    }
                }
                if (!(body.get("distributions") instanceof List) || ((List<?>) body.get("distributions")).isEmpty()) {
                    answer(exchange, 400, "no distributions", null);
                    return;
                }
                distributions.add(body);
                answer(exchange, 0, "ok", Map.of("id", distributions.size()));
                return;
            }
            default:
                answer(exchange, 404, "no such api " + api, null);
        }
    }

    private static boolean stored(String key) {
        for (String name : objects.keySet()) {
            if (name.substring(name.indexOf('/') + 1).equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized void cos(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        Map<String, String> auth = new HashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        for (String pair : header == null ? new String[0] : header.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                auth.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String[] secret = cosKeys.get(auth.get("q-ak"));
        String keyTime = auth.getOrDefault("q-key-time", "0;0");
        long now = System.currentTimeMillis() / 1000;
        String[] window = keyTime.split(";");
        boolean ok = secret != null && window.length == 2 && now >= Long.parseLong(window[0]) && now < Long.parseLong(window[1])
                && secret[1].equals(exchange.getRequestHeaders().getFirst("x-cos-security-token"));
        if (ok) {
            String signKey = hex(hmacSha1(keyTime, secret[0]));
            // The string signed here is only the lower-case method, the raw path and the key time;
            // COS itself signs a SHA-1 digest of a string that also covers the query parameters
            // and chosen headers, so a signature made as for COS won't match this one and gets
            // 403.
            ok = hex(hmacSha1(method.toLowerCase() + "\n" + rawPath + "\n" + keyTime, signKey)).equals(auth.get("q-signature"));
        }
        if (!ok) {
            LoopbackServer.reply(exchange, 403, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = exchange.getRequestURI().getPath().substring(1);
        if ("PUT".equals(method)) {
            objects.put(name, exchange.getRequestBody().readAllBytes());
            LoopbackServer.reply(exchange, 200, "text/plain", new byte[0]);
        } else if ("HEAD".equals(method)) {
            byte[] data = objects.get(name);
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data == null ? 0 : data.length));
            exchange.sendResponseHeaders(data == null ? 404 : 200, -1);
            exchange.close();
        } else {
            LoopbackServer.reply(exchange, 405, "text/plain", new byte[0]);
        }
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmacSha1(String content, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String describe() {
        return "objects " + objects.keySet() + ", distributions " + distributions.size()
                + (distributions.isEmpty() ? "" : " (last settings " + GSON.toJson(distributions.get(distributions.size() - 1).get("settings")) + ")")
                + ", reports " + reports.size()
                + ", accounts " + Arrays.toString(accounts.values().toArray());
    }
}
