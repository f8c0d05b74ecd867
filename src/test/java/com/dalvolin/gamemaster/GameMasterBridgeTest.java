/*
 * Robolectric tests that drive GameMasterBridge through init, sign-in, user queries, products,
 * trials, the tunnel, round uploads and user switches against GameMasterServers. Every callback
 * pushes a value into one queue, and each test reads those values in arrival order. The method
 * names fix the run order a_ to f_. Tests undo the static switches they change, such as the trial
 * flag and the user-state listener. The helpers init and signIn turn the asynchronous calls into
 * blocking steps: init waits on both the MethodHandler looper and the main looper, and signIn
 * initializes and signs a user in.
 */
package com.dalvolin.gamemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import accel.sdk.core.conn.Connection;
import app.looper.MethodHandler;
import accel.sdk.core.vendor.VendorService;
import com.dalvolin.common.intf.AccelSwitchListener;
import com.dalvolin.common.intf.ProductList;
import com.dalvolin.common.intf.ThirdPartyAuthInfo;
import com.dalvolin.common.intf.UserInfo;
import engine.GameMasterServers;
import sdk.base.common.config.InitConfig;
import sdk.base.common.init.listener.InitListener;

/** Each job from the bridge, as the engine calls it; the accel servers are the loopback stand-in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMasterBridgeTest {

    /**
     * Shared by all callbacks of one test. Values are compared in arrival order, so a test must
     * read every value it triggers before it expects the next one.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    /**
     * Waits up to 20 seconds and fails with "no callback", so a missing callback shows as a
     * timeout instead of a hang.
     */
    private Object next() throws InterruptedException {
        Object e = events.poll(20, TimeUnit.SECONDS);
        assertNotNull("no callback", e);
        return e;
    }

    /**
     * Calls init with fixed arguments and returns the code given to onInitResult. The listener's
     * getContext records the name of the thread it runs on.
     */
    private int init(InitConfig config, Context context) throws Exception {
        AtomicReference<Integer> result = new AtomicReference<>();
        GameMasterBridge.init(context, config, "1.2", "pubg", 1001, new InitListener() {
            @Override
            public void onInitResult(int r) {
                result.set(r);
            }

            @Override
            public Context getContext() {
                events.add(Thread.currentThread().getName());
                return RuntimeEnvironment.getApplication();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the main thread may get there first
        // the init task is done once a later task on the same looper has run
        CountDownLatch done = new CountDownLatch(1);
        MethodHandler.runOnLooper(done::countDown);
        done.await(20, TimeUnit.SECONDS);
        // Idles the main looper again, so any result posted back to the main thread is delivered
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // onInitResult must have run by now; a null result fails when it is unboxed into the int
        // return.
        return result.get();
    }

    /**
     * Starts the servers, initializes with the default config and the application context, then
     * sets token "tok-"+user and waits for the token callback. Any user-state event comes after
     * that callback and stays queued for the caller, as b_ shows.
     */
    private void signIn(String user) throws Exception {
        GameMasterServers.start();
        assertEquals(0, init(new InitConfig(), RuntimeEnvironment.getApplication()));
        // The final "cookie" argument is handed back unchanged to the callback, which records
        // device id, app id and cookie.
        int ret = GameMasterBridge.setUserToken(user, "1001", "tok-" + user, 1000, (deviceId, appId, channelId, encrypted, cookie) ->
                events.add(deviceId + "/" + appId + "/" + cookie), "cookie");
        assertEquals(0, ret);
        // The device id is "device-" plus the user name's hash in hex. For "ann" the hash is
        // 96737, so the expected value is "device-179e1/1001/cookie".
        assertEquals("device-" + Integer.toHexString(user.hashCode()) + "/1001/cookie", next());
    }

    @Test
    public void a_initRunsOnTheLooperAndGivesTheCoreResult() throws Exception {
        // No context: the listener's is taken on the MethodHandler looper; a bad server gives the core's code,
        // even when the looper is still busy after 500 ms.
        MethodHandler.runOnLooper(() -> LockSupport.parkNanos(300_000_000L));
        // An ftp server address comes back as the core's ERR_BAD_CONFIG through the listener,
        // although init's work had to wait behind the parked task.
        assertEquals(GameMasterCore.ERR_BAD_CONFIG, init(new InitConfig("ftp://nowhere"), null));
        // The recorded thread name shows that the Context was requested on the MethodHandler
        // looper because init was given null.
        assertEquals("MethodHandler", next());
        // A second init with the default config succeeds after a failed one.
        assertEquals(0, init(new InitConfig(), null));
    }

    @Test
    public void b_signInAndUserQueries() throws Exception {
        // A user the servers do not know, used below for the failure paths.
        UserInfo stranger = new UserInfo("nobody", "x", "1001");
        // Registered before sign-in, so the sign-in's "0 unpaid" state lands right after signIn's
        // own callback.
        GameMasterBridge.setUserStateListener((ret, state) -> events.add("state " + ret + " " + state));
        signIn("ann");
        assertEquals("state 0 unpaid", next());

        GameMasterBridge.queryOriginUserState2(new UserInfo("ann", null, null), 1000,
                (info, cookie, err, sub, desc) -> events.add(err + " " + info.getUserId() + " " + info.getToken() + " " + cookie), "c1");
        // Returns the signed-in user with the token signIn set, and hands back the cookie "c1"
        // unchanged.
        assertEquals("0 ann tok-ann c1", next());
        GameMasterBridge.queryOriginUserState2(stranger, 1000, (info, cookie, err, sub, desc) -> events.add(err + " " + info), null);
        // An unknown user gives error 1 and null info instead of an exception.
        assertEquals("1 null", next());

        // The vendor query maps "ann" to "v-ann"; the refresh below must keep that id but issue a
        // different token.
        GameMasterBridge.queryVendorUserState2(new UserInfo("ann", null, null), 1000,
                (info, cookie, err, sub, desc) -> events.add(info), null, false);
        UserInfo vendor = (UserInfo) next();
        assertEquals("v-ann", vendor.getUserId());
        GameMasterBridge.refreshVendorUserState2(1000, (info, cookie, err, sub, desc) -> events.add(info), null);
        UserInfo refreshed = (UserInfo) next();
        assertEquals("v-ann", refreshed.getUserId());
        assertFalse(vendor.getToken().equals(refreshed.getToken()));

        GameMasterBridge.queryThirdPartyAuthInfo2(new UserInfo("ann", null, null), 1000, (ret, info) -> events.add(info));
        ThirdPartyAuthInfo auth = (ThirdPartyAuthInfo) next();
        assertEquals("open-ann", auth.getOpenId());
        // toString must not contain the access token, so logging the object never shows it.
        assertFalse(auth.toString().contains(auth.getAccessToken()));
        GameMasterBridge.queryThirdPartyAuthInfo2(stranger, 1000, (ret, info) -> events.add(ret + " " + info));
        assertEquals("1 null", next());

        // Vendor-token login fires the user-state listener before its own completion callback, so
        // the two values are read in that order.
        GameMasterBridge.loginByVendorToken2("bob", new byte[]{1, 2}, () -> events.add("vendor login"));
        assertEquals("state 0 unpaid", next());
        assertEquals("vendor login", next());
    }

    @Test
    public void c_productsWaitForSignInAndTrialIsRefused() throws Exception {
        GameMasterServers.start();
        assertEquals(0, init(new InitConfig(), RuntimeEnvironment.getApplication()));
        // Clears b_'s listener so that no state events mix with the product results.
        GameMasterBridge.setUserStateListener(null);
        GameMasterBridge.setPayTypeWhiteList2("wechat");
        // An empty token with no callback leaves "carl" without a valid sign-in, and the product
        // queries below react to that.
        GameMasterBridge.setUserToken("carl", "1001", "", 1000, null, null);
        GameMasterBridge.queryProductList2((err, list) -> events.add(err + " " + list), true);
        // With true, the query answers at once with error 1 and no list.
        assertEquals("1 null", next());
        GameMasterBridge.queryProductList2((err, list) -> events.add(list), false);
        // With false, the query waits for sign-in, so nothing arrives within 300 ms.
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
        signIn("carl");
        // The waiting query is answered only after signIn's own callback, which signIn has already
        // read.
        ProductList list = (ProductList) next();
        assertEquals(2, list.getProductCount());
        assertNotNull(list.getProductByType(3));
        assertNull(list.getProductByType(2));

        // requestTrial2 returns true when it sends the request; the outcome arrives later and is
        // TRIAL_REFUSED unless VendorService grants trials.
        assertTrue(GameMasterBridge.requestTrial2(err -> events.add("trial " + err)));
        assertEquals("trial " + VendorService.TRIAL_REFUSED, next());
        VendorService.setTrialGranted(true);
        GameMasterBridge.requestTrial2(err -> events.add("trial " + err));
        assertEquals("trial 0", next());
        // Resets the static flag so that later tests see refused trials again.
        VendorService.setTrialGranted(false);
    }

    @Test
    public void d_tunnelOpensWithPortalDataAndAddresses() throws Exception {
        // Stops any earlier tunnel, so the switch events below come only from this test's actions.
        GameMasterBridge.stop();
        signIn("dora");
        GameMasterBridge.setAccelSwitchListener(new AccelSwitchListener() {
            @Override
            public void onAccelSwitch(boolean accelOn, boolean wifiAccelOn) {
                events.add("switch " + accelOn + " " + wifiAccelOn);
            }

            @Override
            public void onAccelDelay(int delayMillis) {
                events.add(delayMillis);
            }
        });
        GameMasterBridge.addAccelAddress2("tcp", "10.1.2.3", 8080);
        // "bad-ip" is not an address, and the expected tunnel address list below has no entry for
        // it.
        GameMasterBridge.addNewArenaAddress2("udp", "bad-ip", 9000);
        // The tunnel is expected to list this lobby address as udp/::1:9001.
        GameMasterBridge.addLobbyAddress2("lobby", "::1", 9001);
        // Accepting the recommendation opens the tunnel and reports accel on with WiFi accel on.
        GameMasterBridge.onAccelRecommendationResult2(0, true);
        assertEquals("switch true true", next());
        String tunnel = Connection.last().toString();
        assertTrue(tunnel, tunnel.contains("nodes=[127.0.0.3:443]"));
        assertTrue(tunnel, tunnel.contains("addresses=[tcp/10.1.2.3:8080, udp/::1:9001]"));

        // Turning WiFi accel off keeps accel on and reports once.
        GameMasterBridge.setWiFiAccelSwitch2(false);
        assertEquals("switch true false", next());
        GameMasterBridge.clearAccelAddresses2();
        GameMasterBridge.stop();
        // Clearing the addresses before stop leaves the last tunnel's address list empty, and stop
        // reports both switches off.
        assertEquals("switch false false", next());
        assertTrue(Connection.last().toString().contains("addresses=[]"));
        // start returns true and turns accel back on, but WiFi accel stays off as set above.
        assertTrue(GameMasterBridge.start());
        assertEquals("switch true false", next());

        GameMasterBridge.setUdpEchoAddress2(GameMasterServers.ECHO_IP, 1);
        GameMasterBridge.setEchoPortList2("2," + GameMasterServers.ECHO_PORT);
        GameMasterBridge.queryAccelDelay2();
        // The delay arrives through onAccelDelay as an Integer, unlike the String switch events,
        // and must not be negative.
        assertTrue((Integer) next() >= 0);

        GameMasterBridge.setProxyNodeList2("127.0.0.3,127.0.0.3");
        GameMasterBridge.setProxyPortList2("1,443");
        // Node detection over the duplicated node and the ports 1 and 443 returns true, and the
        // callback reports enable true with the cookie "n".
        assertTrue(GameMasterBridge.startNodeDetect(3000, 0L, (status, enable, cookie) -> events.add(enable + " " + cookie), "n"));
        assertEquals("true n", next());
    }

    @Test
    public void e_roundEndUploadsTheSessionAndCountersReachTheServer() throws Exception {
        signIn("eve");
        // Each setter below must show up as a field in the session JSON uploaded when the round
        // ends.
        GameMasterBridge.setGameId2("2002");
        GameMasterBridge.setPlayerLevel2(30);
        GameMasterBridge.setUserRegion2(86);
        GameMasterBridge.setUamAreaCode2(7);
        GameMasterBridge.setGoActivity(1);
        GameMasterBridge.setFreeFlowUser(1);
        // Backgrounding appears in the upload as "foreground":false.
        GameMasterBridge.gameBackground2();
        GameMasterBridge.onNetDelay(40);
        // This 42.5 is the netDelay expected in the upload, not the 40 given just before.
        GameMasterBridge.onNetDelayQuality4(42.5f, 0.9f);
        GameMasterBridge.onUIFps2(60);
        GameMasterBridge.setMailActionSuccess(5, 1L);
        GameMasterBridge.setMailAlreadyRead(5);
        GameMasterBridge.setMailConfirm(5);
        GameMasterBridge.onAccelRecommendationWindowPop2(2);
        // The upload is stored under the user name "eve" and carries "roundId":"r1".
        GameMasterBridge.beginRound2("eve", "r1");
        GameMasterBridge.endRound2("eve", "r1");
        String info = null;
        // Both the upload and the counter are sent asynchronously, so this polls up to 100 times
        // every 100 ms, about 10 seconds, until both are on the server.
        for (int i = 0; i < 100 && (info == null || GameMasterServers.counters.get("round_begin") == null); i++) {
            Thread.sleep(100);
            info = GameMasterServers.uploads.get("eve");
        }
        assertNotNull(info);
        // These are raw substring checks, so names, quoting and number forms must match exactly:
        // 30 as an integer and 42.5 as a decimal.
        for (String field : List.of("\"gameId\":\"2002\"", "\"playerLevel\":30", "\"userRegion\":86", "\"uamAreaCode\":7",
                "\"goActivity\":1", "\"freeFlowUser\":1", "\"foreground\":false", "\"netDelay\":42.5", "\"uiFps\":60",
                "\"roundId\":\"r1\"")) {
            assertTrue(info, info.contains(field));
        }
        // Counter names are built from mail id 5 and window type 2 passed above, and each counter
        // gets its own wait of up to about 5 seconds, 100 times 50 ms.
        for (String counter : List.of("round_begin", "mail_5_action", "mail_5_read", "mail_5_confirm", "recommend_window_2")) {
            for (int i = 0; i < 100 && GameMasterServers.counters.get(counter) == null; i++) {
                Thread.sleep(50);
            }
            assertNotNull(counter, GameMasterServers.counters.get(counter));
        }
    }

    @Test
    public void f_startAfterUserSwitchUsesTheNewUsersScriptAndARefusedVendorLoginIsTold() throws Exception {
        // This listener records only the return code, so state events read "state 0".
        GameMasterBridge.setUserStateListener((ret, state) -> events.add("state " + ret));
        signIn("mia");
        assertEquals("state 0", next());
        // Vendor login switches the user from mia to noah; the state event comes before the login
        // callback.
        GameMasterBridge.loginByVendorToken2("noah", new byte[]{7}, () -> events.add("vendor login"));
        assertEquals("state 0", next());
        assertEquals("vendor login", next());
        assertTrue(GameMasterBridge.start());
        CountDownLatch started = new CountDownLatch(1);
        MethodHandler.runOnLooper(started::countDown); // a queued start is done once a later task has run
        started.await(20, TimeUnit.SECONDS);
        // Read after the looper task has run, so this is the tunnel opened by the start above.
        String tunnel = Connection.last().toString();
        // the tunnel opened with the new user's script
        assertTrue(tunnel, tunnel.matches("tunnel open .* script=\\S*,user-noah, .*") && !tunnel.contains("user-mia"));

        // An empty vendor token is refused. The listener gets NOT_SIGNED_IN, and the completion
        // callback is not called, as the 300 ms poll confirms.
        GameMasterBridge.loginByVendorToken2("olga", new byte[0], () -> events.add("vendor login"));
        assertEquals("state " + VendorService.NOT_SIGNED_IN, next());
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
        // Stops the tunnel and clears the listener so that this test's bridge state does not reach
        // other tests.
        GameMasterBridge.stop();
        GameMasterBridge.setUserStateListener(null);
    }
}
