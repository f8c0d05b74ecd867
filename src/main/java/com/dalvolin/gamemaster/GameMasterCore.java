/*
 * All state is static and process-wide. init stores the server and scope and clears the user. A
 * sign-in path then sets userId, and signedIn fetches nodes and releases queued product queries;
 * start needs both before it opens the shared Connection. Almost every setter goes through put,
 * which records the value in the session map and mirrors it as text onto the connection, and
 * endRound serialises that map for upload. Delay echoes, node probes and fetches run on
 * ThreadPools. Listeners are copied into a local before the null check, so a concurrent reset
 * cannot null them between check and call.
 */
package com.dalvolin.gamemaster;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import org.json.JSONObject;

import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import accel.sdk.common.api.AccelAddressRegistry;
import accel.sdk.common.api.AccelContext;
import accel.sdk.common.api.AccelDataStrategies;
import accel.sdk.common.api.AccelInfoUploader;
import accel.sdk.common.api.AccelNodes;
import accel.sdk.common.api.ApiConfig;
import accel.sdk.common.api.ApiUser;
import accel.sdk.common.api.AppInfo;
import accel.sdk.common.api.DataProvideStrategy;
import accel.sdk.common.api.ReportCounterTask;
import accel.sdk.common.api.RequestOptions;
import accel.sdk.common.api.ServerAddress;
import accel.sdk.core.conn.Connection;
import accel.sdk.core.net.AddressResolver;
import accel.sdk.core.vendor.VendorService;
import com.dalvolin.common.intf.AccelSwitchListener;
import com.dalvolin.common.intf.ActionCallback;
import com.dalvolin.common.intf.ErrorCodeCallback;
import com.dalvolin.common.intf.LoginCallback;
import com.dalvolin.common.intf.ProductList;
import com.dalvolin.common.intf.ProductListCallback;
import com.dalvolin.common.intf.StatusCallback;
import com.dalvolin.common.intf.StringResultCallback;
import com.dalvolin.common.intf.ThirdPartyAuthCallback;
import com.dalvolin.common.intf.ThirdPartyAuthInfo;
import com.dalvolin.common.intf.UserInfo;
import com.dalvolin.common.intf.UserInfoCallback;
import com.dalvolin.common.intf.UserInfoListener;
import ifd.dod.dod.thread.ThreadPools;
import sdk.base.common.config.InitConfig;
import sdk.base.common.defines.CommonDefines;

/**
 * The game accelerator behind GameMasterBridge: keeps what the engine sets, hands it to the tunnel's connection,
 * signs in through the vendor's service and talks to the accel server (scripts, portraits, counters, accel-info).
 */
public class GameMasterCore {

    private static final String TAG = "GameMasterCore";

    /**
     * Negative codes returned by init and setUserToken and also passed to the product and
     * third-party callbacks; 0 means success throughout.
     */
    public static final int ERR_NOT_INITIALIZED = -1;
    public static final int ERR_BAD_CONFIG = -2;
    public static final int ERR_BAD_TOKEN = -3;

    /**
     * One tunnel connection for the whole process; every context built by accelContext() wraps
     * this same instance.
     */
    private static final Connection connection = new Connection();
    /** What the engine has set for this session; handed to the tunnel and sent as accel-info. */
    private static final Map<String, Object> session = new LinkedHashMap<>();
    /**
     * Callbacks from queryProductList that chose to wait for a sign-in. The list is guarded by its
     * own monitor and drained by signedIn.
     */
    private static final List<ProductListCallback> pendingProductQueries = new ArrayList<>();

    /**
     * Volatile because pool-thread work such as delay echoes, node probes and counters reads these
     * after another thread set them.
     */
    private static volatile Context context;
    private static volatile ServerAddress server;
    private static volatile String gameId;
    private static volatile String userId;
    private static volatile String token;
    /**
     * Starts true until setWiFiAccelSwitch changes it; it is only reported through onAccelSwitch
     * and mirrored into the session.
     */
    private static volatile boolean wifiAccel = true;
    private static volatile AccelSwitchListener accelSwitchListener;
    private static volatile StringResultCallback userStateListener;
    private static volatile String echoAddress;
    private static volatile int echoPort;
    private static volatile String echoPortList;
    private static volatile String proxyNodeList;
    private static volatile String proxyPortList;
    private static volatile String payTypeWhiteList;

    public static int init(Context ctx, InitConfig config, CommonDefines.AppType appType, String version, String partner, int gameId) {
        // A null config short-circuits to a null address before parse is called, and a null from
        // parse is treated the same way.
        ServerAddress address = config == null ? null : ServerAddress.parse(config.server);
        if (ctx == null || address == null) {
            Log.w(TAG, "init: bad context or server");
            return ERR_BAD_CONFIG;
        }
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held.
        context = ctx.getApplicationContext();
        server = address;
        // Re-initialising signs the user out locally: start and requestTrial refuse until a
        // sign-in sets userId again.
        userId = null;
        token = null;
        AppInfo.clientVersion = version;
        // A null or empty partner falls back to "gamemaster". The scope then appears in every
        // DataRequest path and counter.
        AppInfo.scope = TextUtils.isEmpty(partner) ? "gamemaster" : partner;
        // The numeric game id is stored as text, so 42 becomes "42", and it is also recorded in
        // the session.
        setGameId(String.valueOf(gameId));
        Log.i(TAG, "init " + appType + " " + version + " scope " + AppInfo.scope + " server " + server);
        return 0;
    }

    // ---- sign-in and user state (vendor's service)

    public static int setUserToken(String userId, String gameId, String token, long timeout, LoginCallback callback, Object userData) {
        if (server == null) {
            return ERR_NOT_INITIALIZED;
        }
        // A null login rejects the token and leaves the previous user untouched. On success, the
        // first three entries of the array feed the callback.
        String[] login = VendorService.login(userId, gameId, token);
        if (login == null) {
            return ERR_BAD_TOKEN;
        }
        GameMasterCore.userId = userId;
        GameMasterCore.token = token;
        setGameId(gameId);
        if (callback != null) {
            // login[1] goes through parseInt, so a missing or non-numeric value arrives as -1
            // rather than throwing.
            callback.onLogin(login[0], parseInt(login[1]), login[2], false, userData);
        }
        // The LoginCallback fires first; the state listener, the node fetch and the queued product
        // queries follow only after it returns.
        signedIn();
        return 0;
    }

    public static void loginByVendorToken(String userId, byte[] token, ActionCallback callback) {
        // Any code other than VendorService.OK is forwarded unchanged to the state listener, and
        // the callback is not called.
        int ret = VendorService.loginByVendorToken(userId, token);
        if (ret != VendorService.OK) {
            Log.w(TAG, "loginByVendorToken refused");
            notifyUserState(ret);
            return;
        }
        GameMasterCore.userId = userId;
        // This path stores no token, so the ApiUser built later in endRound has a null token and
        // ApiRequest sends no Authorization header.
        GameMasterCore.token = null;
        signedIn();
        if (callback != null) {
            callback.onAction();
        }
    }

    /** After sign-in: tell the state listener, fetch the nodes ahead, answer queued product queries. */
    private static void signedIn() {
        notifyUserState(0);
        // Uses a fresh context for the new user and ignores the returned AccelNodes, so only the
        // request's effects on the shared connection outlast this call.
        accelContext().requestNodes(null);
        List<ProductListCallback> pending;
        // Copies and clears under the lock, then calls back outside it. Callbacks never run while
        // the lock is held, and new waiters added meanwhile are kept for the next sign-in.
        synchronized (pendingProductQueries) {
            pending = new ArrayList<>(pendingProductQueries);
            pendingProductQueries.clear();
        }
        for (ProductListCallback callback : pending) {
            // Passing true makes a query that still fails report the error instead of queueing
            // again, so each waiting callback is answered once per drain.
            queryProductList(callback, true);
        }
    }

    public static void setUserStateListener(StringResultCallback callback) {
        userStateListener = callback;
    }

    private static void notifyUserState(int ret) {
        StringResultCallback listener = userStateListener;
        if (listener != null) {
            // Reads the current userId at call time, not the one in effect when the event
            // happened.
            listener.onResult(ret, VendorService.userState(userId));
        }
    }

    public static void queryOriginUserState(UserInfo userInfo, long timeout, UserInfoCallback callback, Object userData) {
        // Answers only for the current user: a null userInfo, no sign-in or a different user id
        // all give NOT_SIGNED_IN.
        if (userInfo == null || userId == null || !userId.equals(userInfo.getUserId())) {
            callback.onUserInfo(null, userData, VendorService.NOT_SIGNED_IN, 0, "not signed in");
            return;
        }
        // Built from the stored fields, so it carries the token (null after a vendor-token
        // sign-in) and the current gameId.
        callback.onUserInfo(new UserInfo(userId, token, gameId), userData, 0, 0, null);
    }

    public static void queryVendorUserState(UserInfo userInfo, long timeout, UserInfoListener listener, Object userData, boolean refresh) {
        // A null userInfo skips the vendor call; refresh is passed through unchanged.
        String[] vendor = userInfo == null ? null : VendorService.vendorUser(userInfo.getUserId(), gameId, refresh);
        if (vendor == null) {
            listener.onUserInfoChanged(null, userData, VendorService.NOT_SIGNED_IN, 0, "not signed in");
            return;
        }
        // The vendor's first three entries become the UserInfo fields in order. The state string
        // is looked up with the caller's user id, not the vendor's.
        listener.onUserInfoChanged(new UserInfo(vendor[0], vendor[1], vendor[2]), userData, 0, 0, VendorService.userState(userInfo.getUserId()));
    }

    public static void refreshVendorUserState(long timeout, UserInfoListener listener, Object userData) {
        // Wraps the stored user, so with nobody signed in the user id is null and the vendor
        // lookup decides the answer.
        queryVendorUserState(new UserInfo(userId, token, gameId), timeout, listener, userData, true);
    }

    public static void queryThirdPartyAuthInfo(UserInfo userInfo, long timeout, ThirdPartyAuthCallback callback) {
        String[] auth = userInfo == null ? null : VendorService.thirdPartyAuth(userInfo.getUserId());
        if (auth == null) {
            callback.onThirdPartyAuth(VendorService.NOT_SIGNED_IN, null);
            return;
        }
        // auth[0] is passed to build; entries 1 to 3 become the refresh token, the open id and the
        // expiry parsed as a long.
        ThirdPartyAuthInfo info = new ThirdPartyAuthInfo.Builder().setRefreshToken(auth[1]).setOpenId(auth[2])
                .setExpiresIn(Long.parseLong(auth[3])).build(auth[0]);
        // A null from build is reported as ERR_BAD_TOKEN with a null info.
        callback.onThirdPartyAuth(info == null ? ERR_BAD_TOKEN : 0, info);
    }

    /**
     * Before sign-in the query fails: the callback gets the error when finishWhenQueryError is set, else it waits
     * for the sign-in and gets the list then.
     */
    public static void queryProductList(ProductListCallback callback, boolean finishWhenQueryError) {
        // Uses whatever setPayTypeWhiteList last stored, or null if it was never set; a null
        // result means the query failed.
        String json = VendorService.products(userId, payTypeWhiteList);
        if (json == null) {
            if (finishWhenQueryError) {
                callback.onProductList(VendorService.NOT_SIGNED_IN, null);
            } else {
                // Waiters keep their arrival order and are released only by signedIn; nothing here
                // times them out.
                synchronized (pendingProductQueries) {
                    pendingProductQueries.add(callback);
                }
            }
            return;
        }
        try {
            callback.onProductList(0, ProductList.parse(new JsonReader(new StringReader(json))));
        } catch (Exception e) {
            // Any exception from parsing, checked or runtime, ends here, and the callback gets
            // ERR_BAD_CONFIG with no list.
            Log.w(TAG, "bad product list: " + e);
            callback.onProductList(ERR_BAD_CONFIG, null);
        }
    }

    /** The trial service answers through the callback; false when nobody is signed in to ask for. */
    public static boolean requestTrial(ErrorCodeCallback callback) {
        if (userId == null) {
            return false;
        }
        // Runs on the caller's thread; the same result code goes to the callback and then to the
        // state listener.
        int ret = VendorService.requestTrial(userId);
        if (callback != null) {
            callback.onError(ret);
        }
        notifyUserState(ret);
        return true;
    }

    // ---- the tunnel

    private static AccelContext accelContext() {
        // Creates a new context per call from the current server and userId, so values set later
        // need a new call.
        return new AccelContext(new RequestOptions(server, userId), connection);
    }

    /** Opens the tunnel with the signed-in user's nodes and script (fetched, waited for) and the added addresses. */
    public static boolean start() {
        // Returns false without touching the connection or the listener when init or a sign-in is
        // missing.
        if (server == null || userId == null) {
            Log.w(TAG, "start: not initialized or not signed in");
            return false;
        }
        // Node info is asked for before script info, both on the caller's thread.
        DataProvideStrategy strategy = AccelDataStrategies.createStrategy(true, accelContext());
        AccelNodes.NodeData nodes = strategy.getNodeInfo();
        byte[] script = strategy.getScriptInfo();
        // Registered addresses are pushed before open, so the tunnel starts with them; addresses
        // added later reach an open tunnel through addAccelAddress.
        AccelAddressRegistry.applyTo(connection);
        // Null node data is passed as a null list rather than skipped.
        boolean ok = connection.open(nodes == null ? null : nodes.nodes, script);
        // Listeners hear about every start attempt, failed ones included, and are given isOpen
        // rather than ok.
        notifySwitch();
        return ok;
    }

    public static void stop() {
        // Always notifies, even when the tunnel was not open.
        connection.close();
        notifySwitch();
    }

    public static boolean setAccelSwitchListener(AccelSwitchListener listener) {
        accelSwitchListener = listener;
        // The listener is replaced either way; false only says it was cleared with null.
        return listener != null;
    }

    public static void setWiFiAccelSwitch(boolean open) {
        wifiAccel = open;
        // Stored as a Boolean in the session and as "true" or "false" on the connection.
        put("wifiAccel", open);
        notifySwitch();
    }

    private static void notifySwitch() {
        AccelSwitchListener listener = accelSwitchListener;
        if (listener != null) {
            listener.onAccelSwitch(connection.isOpen(), wifiAccel);
        }
    }

    /** The player's answer to the accel recommendation: allowed without error starts the accel. */
    public static void onAccelRecommendationResult(int errCode, boolean allow) {
        // A nonzero errCode gives recommend_error whatever allow is; otherwise the counter is
        // recommend_allow or recommend_deny.
        count(errCode != 0 ? "recommend_error" : allow ? "recommend_allow" : "recommend_deny");
        // Only a clean allow with the tunnel closed starts it; start's own checks still apply, and
        // its return value is dropped.
        if (errCode == 0 && allow && !connection.isOpen()) {
            start();
        }
    }

    public static void onAccelRecommendationWindowPop(int windowPop) {
        // The value becomes part of the counter name, so 2 sends recommend_window_2.
        count("recommend_window_" + windowPop);
    }

    /** Round trip of a UDP datagram to the echo address (echo port first, then the port list). */
    public static void queryAccelDelay() {
        ThreadPools.runAsync(() -> {
            // -1 remains the answer when no port is set, or when none echoes back within its
            // one-second wait.
            int delay = -1;
            List<Integer> ports = new ArrayList<>();
            // The single echo port, when positive, is tried first; list entries follow in their
            // written order.
            if (echoPort > 0) {
                ports.add(echoPort);
            }
            for (String p : split(echoPortList)) {
                // Unparseable entries become -1, which echo's port check rejects without any
                // network attempt.
                ports.add(parseInt(p));
            }
            // Stops at the first port that answers: with ports [7000, 7001] and 7000 answering,
            // 7001 is never tried.
            for (int i = 0; i < ports.size() && delay < 0; i++) {
                delay = echo(echoAddress, ports.get(i));
            }
            // The result is recorded in the session, -1 included, before the listener hears it.
            put("accelDelay", delay);
            AccelSwitchListener listener = accelSwitchListener;
            if (listener != null) {
                listener.onAccelDelay(delay);
            }
        });
    }

    private static int echo(String address, int port) {
        // Only literal addresses pass, so a host name or a null echo address fails here without a
        // lookup.
        InetAddress ip = AddressResolver.parseAddress(address);
        // Ports outside 1 to 65535 are refused before any socket is made.
        if (ip == null || port <= 0 || port > 65535) {
            return -1;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            // Each receive waits at most one second; a timeout throws and the catch below turns it
            // into -1.
            socket.setSoTimeout(1000);
            byte[] ping = ("ping " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
            long begin = System.nanoTime();
            socket.send(new DatagramPacket(ping, ping.length, ip, port));
            // The reply buffer matches the ping's length, and any datagram that arrives counts as
            // the echo; its content is not compared.
            DatagramPacket pong = new DatagramPacket(new byte[ping.length], ping.length);
            socket.receive(pong);
            // Nanoseconds to whole milliseconds, truncated: 12,900,000 ns gives 12.
            return (int) ((System.nanoTime() - begin) / 1000000L);
        } catch (Exception e) {
            Log.w(TAG, "echo " + address + ":" + port + " failed: " + e);
            return -1;
        }
    }

    /**
     * Tries a TCP connection to each candidate node (proxy nodes with their ports, then the portal's nodes) within
     * the timeout; the callback gets the fastest time in ms (or -1) and whether any node answered.
     */
    public static boolean startNodeDetect(int timeoutMillis, long userDataAddr, StatusCallback callback, Object userDataObject) {
        // Needs init and a callback but not a sign-in; otherwise it returns false and starts no
        // background work.
        if (server == null || callback == null) {
            return false;
        }
        ThreadPools.runAsync(() -> {
            List<String> candidates = new ArrayList<>();
            List<String> nodes = split(proxyNodeList);
            List<String> ports = split(proxyPortList);
            // Pairs node i with port i, reusing the last port when there are fewer ports: nodes
            // "a,b,c" with ports "80,443" give a:80, b:443, c:443. With no ports, no proxy
            // candidate is added.
            for (int i = 0; i < nodes.size() && !ports.isEmpty(); i++) {
                candidates.add(nodes.get(i) + ":" + ports.get(Math.min(i, ports.size() - 1)));
            }
            // Portal nodes come only from what is already stored on the connection; nothing is
            // fetched here.
            AccelNodes.NodeData portal = accelContext().loadNodeData();
            if (portal != null) {
                candidates.addAll(portal.nodes);
            }
            // One deadline is shared by all candidates, and the long multiply keeps large timeouts
            // from overflowing int.
            long deadline = System.nanoTime() + timeoutMillis * 1000000L;
            int best = -1;
            for (String node : candidates) {
                // Each connect gets only the time still left: with 1000 ms overall and 700 ms
                // spent, the next waits at most 300 ms. Once nothing is left, the remaining
                // candidates are skipped.
                int left = (int) ((deadline - System.nanoTime()) / 1000000L);
                // Splits at the last colon so IPv6 literals keep their inner colons. Entries with
                // no colon or a non-literal host are skipped.
                int at = node.lastIndexOf(':');
                InetAddress ip = at < 0 ? null : AddressResolver.parseAddress(node.substring(0, at));
                if (left <= 0 || ip == null) {
                    continue;
                }
                long begin = System.nanoTime();
                try (Socket socket = new Socket()) {
                    // A bad port parses to -1, and InetSocketAddress throws for it; the catch
                    // treats that like an unreachable node.
                    socket.connect(new InetSocketAddress(ip, parseInt(node.substring(at + 1))), left);
                    int time = (int) ((System.nanoTime() - begin) / 1000000L);
                    // Keeps the smallest connect time; the first success replaces the starting -1.
                    best = best < 0 ? time : Math.min(best, time);
                } catch (Exception e) {
                    Log.d(TAG, "node " + node + " unreachable: " + e);
                }
            }
            // Called once, on the pool thread, after all candidates. Reachability comes from best,
            // so a 0 ms connect still counts.
            callback.onStatus(best, best >= 0, userDataObject);
        });
        return true;
    }

    // ---- addresses (AccelAddressRegistry, applied when the tunnel opens or at once when it is open)

    public static void addAccelAddress(String tag, String ip, int port) {
        // Always registered, so the address survives a closed tunnel and is applied at the next
        // start.
        AccelAddressRegistry.addAddress(tag, ip, port);
        if (connection.isOpen()) {
            // When the tunnel is already open, the registry is pushed to the connection right
            // away.
            AccelAddressRegistry.applyTo(connection);
        }
    }

    public static void addNewArenaAddress(String tag, String ip, int port) {
        // Shares the registry and handling of addAccelAddress, with the tag passed unchanged.
        addAccelAddress(tag, ip, port);
    }

    public static void addLobbyAddress(String name, String ip, int port) {
        // Also shares addAccelAddress, with the name passed as its tag.
        addAccelAddress(name, ip, port);
    }

    public static void clearAccelAddresses() {
        // Clears both the registry and the live connection, so neither the next start nor the open
        // tunnel keeps old addresses.
        AccelAddressRegistry.clear();
        connection.clearAccelAddresses();
    }

    public static void setUdpEchoAddress(String address, int port) {
        echoAddress = address;
        echoPort = port;
        put("udpEcho", address + ":" + port);
    }

    public static void setUdpEchoPort(int port) {
        // Replaces only the port; the address from setUdpEchoAddress stays.
        echoPort = port;
        put("udpEchoPort", port);
    }

    public static void setEchoPortList(String list) {
        // Kept as raw text and split on each queryAccelDelay, so a change takes effect at the next
        // query.
        echoPortList = list;
        put("echoPorts", list);
    }

    public static void setRecommendationGameIP(String ip, int port) {
        // Only recorded in the session and on the connection; nothing else here reads it.
        put("gameIp", ip + ":" + port);
    }

    public static void setProxyNodeList(String list) {
        // Comma-separated list that startNodeDetect pairs with the proxy port list.
        proxyNodeList = list;
        put("proxyNodes", list);
    }

    public static void setProxyPortList(String list) {
        proxyPortList = list;
        put("proxyPorts", list);
    }

    // ---- rounds and session values (sent as the user's accel-info when a round ends)

    public static void beginRound(String uid, String sessionId) {
        // uid is not used; the session id overwrites the roundId key, which endRound also sets.
        put("roundId", sessionId);
        count("round_begin");
    }

    public static void endRound(String uid, String sessionId) {
        put("roundId", sessionId);
        byte[] info;
        synchronized (session) {
            // The snapshot is taken under the session lock, so concurrent puts cannot change the
            // map during serialisation; the upload runs outside the lock.
            info = new JSONObject(session).toString().getBytes(StandardCharsets.UTF_8);
        }
        // Without init nothing is uploaded, and the values stay in the session.
        if (server != null) {
            // The user is the uid passed in rather than the stored userId, paired with the stored
            // token.
            AccelInfoUploader.upload(new ApiConfig(server), new ApiUser(uid, token), info);
        }
    }

    public static void gameForeground() {
        // Only recorded; foreground changes neither open nor close the tunnel.
        put("foreground", true);
    }

    public static void gameBackground() {
        put("foreground", false);
    }

    public static void setGameId(String id) {
        gameId = id;
        put("gameId", id);
    }

    public static void setPlayerLevel(int level) {
        put("playerLevel", level);
    }

    public static void setUserRegion(int region) {
        put("userRegion", region);
    }

    public static void setUamAreaCode(int code) {
        put("uamAreaCode", code);
    }

    public static void setPayTypeWhiteList(String list) {
        payTypeWhiteList = list;
        put("payTypeWhiteList", list);
    }

    public static void setGoActivity(int goActivity) {
        put("goActivity", goActivity);
    }

    public static void setFreeFlowUser(int freeFlowUser) {
        put("freeFlowUser", freeFlowUser);
    }

    public static void onNetDelay(int netDelay) {
        put("netDelay", netDelay);
    }

    public static void onNetDelayQuality4(float netDelay, float quality) {
        // Shares the netDelay key with onNetDelay, so whichever ran last wins; here the value is
        // stored as a Float.
        put("netDelay", netDelay);
        put("netQuality", quality);
    }

    public static void onUIFps(int fps) {
        put("uiFps", fps);
    }

    // ---- mail counters

    public static void setMailActionSuccess(int id, long actionSuccess) {
        // The id becomes part of both names: id 3 stores mailAction3 and counts mail_3_action.
        put("mailAction" + id, actionSuccess);
        count("mail_" + id + "_action");
    }

    public static void setMailAlreadyRead(int id) {
        count("mail_" + id + "_read");
    }

    public static void setMailConfirm(int id) {
        count("mail_" + id + "_confirm");
    }

    // ----

    private static void put(String key, Object value) {
        // The map lock is released before the connection write, so the two stores are not updated
        // as one step.
        synchronized (session) {
            session.put(key, value);
        }
        // Every value lands in connection slot 0 as text, and a null value becomes "null" through
        // String.valueOf.
        connection.putString(0, key, String.valueOf(value));
    }

    private static void count(final String name) {
        // Counters sent before init are dropped without notice.
        if (server == null) {
            return;
        }
        // The result is only logged; failures never reach the caller.
        ReportCounterTask.send(AppInfo.scope, server, name, result -> Log.i(TAG, "counter " + name + ": " + result));
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (list != null) {
            // Blank entries are dropped and the rest trimmed, so "a, ,b " gives [a, b]; a null
            // list gives an empty one.
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private static int parseInt(String s) {
        try {
            // Any RuntimeException, a null string's NullPointerException or a
            // NumberFormatException alike, yields -1.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
