package engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalvolin.common.intf.AccelSwitchListener;
import com.dalvolin.common.intf.ProductList;
import com.dalvolin.common.intf.UserInfo;
import com.dalvolin.common.intf.UserInfoListener;
import com.dalvolin.gamemaster.GameMasterBridge;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import accel.sdk.core.conn.Connection;
import app.looper.MethodHandler;
import sdk.base.common.config.InitConfig;
import sdk.base.common.init.listener.InitListener;

/**
 * The engine's GameMaster calls (gm.*): each calls a GameMasterBridge static as the engine would and answers
 * what it returned and what its callbacks were given. The accel servers are GameMasterServers (127.0.0.3).
 */
public class GameMasterCommands implements EngineHost.Commands {

    private static final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /** Waits for n callbacks (at most 20 s), then takes any others that came. */
    private static String collect(int n) throws InterruptedException {
        List<String> got = new ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        while (got.size() < n) {
            String e = events.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (e == null) {
                break;
            }
            got.add(e);
        }
        events.drainTo(got);
        return got.isEmpty() ? "" : " " + got;
    }

    private static UserInfoListener userInfoListener(String name) {
        return (info, cookie, err, sub, desc) -> events.add(name + "(" + info + ", " + cookie + ", " + err + ", " + sub + ", " + desc + ")");
    }

    private static String products(int err, ProductList list) {
        if (list == null) {
            return "onProductList(" + err + ", null)";
        }
        StringBuilder s = new StringBuilder("onProductList(" + err + ", " + list.getProductCount() + " products:");
        for (int type = 1; type <= 3; type++) {
            if (list.getProductByType(type) != null) {
                s.append(' ').append(list.getProductByType(type));
            }
        }
        return s.append(")").toString();
    }

    @Override
    public void register(Map<String, EngineHost.Command> c) {
        // gm.init <version> <partner> <gameId> [server]: the result comes on the main thread once init has run
        c.put("gm.init", args -> {
            String[] a = args.split("\\s+");
            GameMasterServers.start();
            InitConfig config = a.length > 3 ? new InitConfig(a[3]) : new InitConfig();
            GameMasterBridge.init(AndroidHost.app(), config, a[0], a[1], Integer.parseInt(a[2]), new InitListener() {
                @Override
                public void onInitResult(int result) {
                    events.add("onInitResult(" + result + ")");
                }

                @Override
                public Context getContext() {
                    return AndroidHost.app();
                }
            });
            // the init task is done once a later task on the same looper has run
            CountDownLatch done = new CountDownLatch(1);
            MethodHandler.runOnLooper(done::countDown);
            done.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return "init" + collect(1);
        });
        // gm.token <userId> <gameId> <token>
        c.put("gm.token", args -> {
            String[] a = (args + " ").split(" ", 3);
            int ret = GameMasterBridge.setUserToken(a[0], a[1], a[2].trim(), 5000, (deviceId, appId, channelId, encrypted, cookie) ->
                    events.add("onLogin(" + deviceId + ", " + appId + ", " + channelId + ", " + encrypted + ", " + cookie + ")"), "engine");
            return "setUserToken -> " + ret + collect(ret == 0 ? 1 : 0);
        });
        // gm.vendorlogin <userId> [token]: refused with an empty token
        c.put("gm.vendorlogin", args -> {
            String[] a = (args + " ").split(" ", 2);
            GameMasterBridge.loginByVendorToken2(a[0], a[1].trim().getBytes(StandardCharsets.UTF_8), () -> events.add("onAction()"));
            return "loginByVendorToken" + collect(1);
        });
        c.put("gm.statelistener", args -> {
            GameMasterBridge.setUserStateListener((ret, value) -> events.add("userState(" + ret + ", " + value + ")"));
            return "setUserStateListener" + collect(0);
        });
        c.put("gm.origin", args -> {
            GameMasterBridge.queryOriginUserState2(new UserInfo(args, null, null), 5000, (info, cookie, err, sub, desc) ->
                    events.add("onUserInfo(" + info + ", " + cookie + ", " + err + ", " + sub + ", " + desc + ")"), "engine");
            return "queryOriginUserState" + collect(1);
        });
        // gm.vendor <userId> [refresh]
        c.put("gm.vendor", args -> {
            String[] a = args.split("\\s+");
            GameMasterBridge.queryVendorUserState2(new UserInfo(a[0], null, null), 5000, userInfoListener("onUserInfoChanged"),
                    "engine", a.length > 1 && "refresh".equals(a[1]));
            return "queryVendorUserState" + collect(1);
        });
        c.put("gm.refresh", args -> {
            GameMasterBridge.refreshVendorUserState2(5000, userInfoListener("onUserInfoChanged"), "engine");
            return "refreshVendorUserState" + collect(1);
        });
        c.put("gm.auth", args -> {
            GameMasterBridge.queryThirdPartyAuthInfo2(new UserInfo(args, null, null), 5000, (ret, info) ->
                    events.add("onThirdPartyAuth(" + ret + ", " + info + ")"));
            return "queryThirdPartyAuthInfo" + collect(1);
        });
        // gm.products <finishWhenQueryError>: without it, the list waits for the sign-in
        c.put("gm.products", args -> {
            boolean finish = Boolean.parseBoolean(args);
            GameMasterBridge.queryProductList2((err, list) -> events.add(products(err, list)), finish);
            return "queryProductList" + collect(finish ? 1 : 0);
        });
        c.put("gm.trial", args -> {
            boolean sent = GameMasterBridge.requestTrial2(err -> events.add("onError(" + err + ")"));
            return "requestTrial -> " + sent + collect(sent ? 1 : 0);
        });
        c.put("gm.switchlistener", args -> {
            boolean set = GameMasterBridge.setAccelSwitchListener(new AccelSwitchListener() {
                @Override
                public void onAccelSwitch(boolean accelOn, boolean wifiAccelOn) {
                    events.add("onAccelSwitch(" + accelOn + ", " + wifiAccelOn + ")");
                }

                @Override
                public void onAccelDelay(int delayMillis) {
                    events.add("onAccelDelay(" + (delayMillis >= 0 ? "answered" : delayMillis) + ")");
                }
            });
            return "setAccelSwitchListener -> " + set;
        });
        c.put("gm.wifi", args -> {
            GameMasterBridge.setWiFiAccelSwitch2("on".equals(args));
            return "setWiFiAccelSwitch" + collect(1);
        });
        c.put("gm.start", args -> "start -> " + GameMasterBridge.start() + collect(1));
        c.put("gm.stop", args -> {
            GameMasterBridge.stop();
            return "stop" + collect(1);
        });
        // gm.recommend <errCode> <allow>: allowed, the accel starts
        c.put("gm.recommend", args -> {
            String[] a = args.split("\\s+");
            GameMasterBridge.onAccelRecommendationResult2(Integer.parseInt(a[0]), Boolean.parseBoolean(a[1]));
            return "onAccelRecommendationResult" + collect(0);
        });
        c.put("gm.window", args -> {
            GameMasterBridge.onAccelRecommendationWindowPop2(Integer.parseInt(args));
            return "onAccelRecommendationWindowPop";
        });
        c.put("gm.delay", args -> {
            GameMasterBridge.queryAccelDelay2();
            return "queryAccelDelay" + collect(1);
        });
        // gm.detect <timeoutMillis>
        c.put("gm.detect", args -> {
            boolean started = GameMasterBridge.startNodeDetect(Integer.parseInt(args), 0L, (status, enable, cookie) ->
                    events.add("onStatus(" + (status >= 0 ? "fastest answered" : status) + ", " + enable + ", " + cookie + ")"), "engine");
            return "startNodeDetect -> " + started + collect(started ? 1 : 0);
        });
        // gm.addr <accel|arena|lobby> <tag> <ip> <port>
        c.put("gm.addr", args -> {
            String[] a = args.split("\\s+");
            int port = Integer.parseInt(a[3]);
            if ("arena".equals(a[0])) {
                GameMasterBridge.addNewArenaAddress2(a[1], a[2], port);
            } else if ("lobby".equals(a[0])) {
                GameMasterBridge.addLobbyAddress2(a[1], a[2], port);
            } else {
                GameMasterBridge.addAccelAddress2(a[1], a[2], port);
            }
            return "add " + a[0] + " address";
        });
        c.put("gm.clear", args -> {
            GameMasterBridge.clearAccelAddresses2();
            return "clearAccelAddresses";
        });
        c.put("gm.echo", args -> {
            String[] a = args.split("\\s+");
            GameMasterBridge.setUdpEchoAddress2(a[0], Integer.parseInt(a[1]));
            return "setUdpEchoAddress";
        });
        c.put("gm.echoport", args -> {
            GameMasterBridge.setUdpEchoPort(Integer.parseInt(args));
            return "setUdpEchoPort";
        });
        c.put("gm.echoports", args -> {
            GameMasterBridge.setEchoPortList2(args);
            return "setEchoPortList";
        });
        c.put("gm.gameip", args -> {
            String[] a = args.split("\\s+");
            GameMasterBridge.setRecommendationGameIP2(a[0], Integer.parseInt(a[1]));
            return "setRecommendationGameIP";
        });
        c.put("gm.proxynodes", args -> {
            GameMasterBridge.setProxyNodeList2(args);
            return "setProxyNodeList";
        });
        c.put("gm.proxyports", args -> {
            GameMasterBridge.setProxyPortList2(args);
            return "setProxyPortList";
        });
        // gm.round <begin|end> <uid> <sessionId>
        c.put("gm.round", args -> {
            String[] a = args.split("\\s+");
            if ("begin".equals(a[0])) {
                GameMasterBridge.beginRound2(a[1], a[2]);
            } else {
                GameMasterBridge.endRound2(a[1], a[2]);
            }
            return a[0] + "Round";
        });
        c.put("gm.foreground", args -> {
            GameMasterBridge.gameForeground2();
            return "gameForeground";
        });
        c.put("gm.background", args -> {
            GameMasterBridge.gameBackground2();
            return "gameBackground";
        });
        // gm.set <gameid|level|region|uam|paytypes|goactivity|freeflow> <value>
        c.put("gm.set", args -> {
            String[] a = args.split("\\s+", 2);
            switch (a[0]) {
                case "gameid": GameMasterBridge.setGameId2(a[1]); break;
                case "level": GameMasterBridge.setPlayerLevel2(Integer.parseInt(a[1])); break;
                case "region": GameMasterBridge.setUserRegion2(Integer.parseInt(a[1])); break;
                case "uam": GameMasterBridge.setUamAreaCode2(Integer.parseInt(a[1])); break;
                case "paytypes": GameMasterBridge.setPayTypeWhiteList2(a[1]); break;
                case "goactivity": GameMasterBridge.setGoActivity(Integer.parseInt(a[1])); break;
                case "freeflow": GameMasterBridge.setFreeFlowUser(Integer.parseInt(a[1])); break;
                default: return "no such value: " + a[0];
            }
            return "set " + a[0];
        });
        c.put("gm.netdelay", args -> {
            GameMasterBridge.onNetDelay(Integer.parseInt(args));
            return "onNetDelay";
        });
        c.put("gm.quality", args -> {
            String[] a = args.split("\\s+");
            GameMasterBridge.onNetDelayQuality4(Float.parseFloat(a[0]), Float.parseFloat(a[1]));
            return "onNetDelayQuality4";
        });
        c.put("gm.fps", args -> {
            GameMasterBridge.onUIFps2(Integer.parseInt(args));
            return "onUIFps";
        });
        // gm.mail <action|read|confirm> <id> [actionSuccess]
        c.put("gm.mail", args -> {
            String[] a = args.split("\\s+");
            int id = Integer.parseInt(a[1]);
            if ("action".equals(a[0])) {
                GameMasterBridge.setMailActionSuccess(id, Long.parseLong(a[2]));
            } else if ("read".equals(a[0])) {
                GameMasterBridge.setMailAlreadyRead(id);
            } else {
                GameMasterBridge.setMailConfirm(id);
            }
            return "mail " + a[0];
        });
        // what the tunnel stand-in was given, and what the accel server stand-in received
        c.put("gm.tunnel", args -> String.valueOf(Connection.last()));
        c.put("gm.server", args -> {
            Thread.sleep(1000);
            return "counters " + new java.util.TreeMap<>(GameMasterServers.counters) + " accel-info " + GameMasterServers.uploads;
        });
    }
}
