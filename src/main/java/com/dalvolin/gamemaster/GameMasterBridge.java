/*
 * Public static entry points that forward each game-acceleration call to the matching
 * GameMasterCore method through MethodHandler instead of calling it in place. Most of them log the
 * call and hand MethodHandler.runIfIdle a lambda that invokes a private apply helper, which passes
 * the captured arguments through unchanged. start, startNodeDetect, setAccelSwitchListener,
 * requestTrial2 and setUserToken first ask MethodHandler.isLooperEmpty; when it answers true they
 * call GameMasterCore directly and return its real result. init and setUserToken go through
 * MethodHandler.runOnLooper instead. init shares a ValueHolder between a looper task and a
 * main-thread post so that its result code reaches an InitListener.
 */
package com.dalvolin.gamemaster;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.looper.MethodHandler;
import com.dalvolin.common.intf.AccelSwitchListener;
import com.dalvolin.common.intf.ActionCallback;
import com.dalvolin.common.intf.ErrorCodeCallback;
import com.dalvolin.common.intf.LoginCallback;
import com.dalvolin.common.intf.ProductListCallback;
import com.dalvolin.common.intf.StatusCallback;
import com.dalvolin.common.intf.StringResultCallback;
import com.dalvolin.common.intf.ThirdPartyAuthCallback;
import com.dalvolin.common.intf.UserInfo;
import com.dalvolin.common.intf.UserInfoCallback;
import com.dalvolin.common.intf.UserInfoListener;

import sdk.base.common.config.InitConfig;
import sdk.base.common.defines.CommonDefines;
import sdk.base.common.init.listener.InitListener;
import ifd.dod.dod.thread.MainThreadPoster;
import ifd.dod.dod.thread.RunnablePoster;

/**
 * 一个转发接口调用的类，作用是把同步方法转成异步的
 */
public class GameMasterBridge {

    /**
     * The void return gives the caller no status. The lambda captures netDelay and quality, so
     * applyNetDelayQuality4 receives the values given at this call even if the caller's own
     * variables change later.
     */
    public static void onNetDelayQuality4(final float netDelay, final float quality) {
        Log.d("BoostData", "Call GameMasterBridge.onNetDelayQuality4()");
        MethodHandler.runIfIdle(() -> applyNetDelayQuality4(netDelay, quality));
    }

    /**
     * This follows the same pattern, but the helper is called handleNetDelay rather than an apply
     * name. Search for it under that name when tracing this path.
     */
    public static void onNetDelay(final int netDelay) {
        Log.d("BoostData", "Call GameMasterBridge.onNetDelay()");
        MethodHandler.runIfIdle(() -> handleNetDelay(netDelay));
    }

    /**
     * The log line names the method but leaves out id and actionSuccess. Unlike the entry points
     * that use String.format, it does not record the values.
     */
    public static void setMailActionSuccess(final int id, final long actionSuccess) {
        Log.d("BoostData", "Call GameMasterBridge.setMailActionSuccess()");
        MethodHandler.runIfIdle(() -> applyMailActionSuccess(id, actionSuccess));
    }

    /**
     * The formatted log text drops the 2 suffix, so it shows the GameMasterCore name
     * onAccelRecommendationResult and not this method's name. The same holds for every entry point
     * here that logs through String.format.
     */
    public static void onAccelRecommendationResult2(final int errCode, final boolean allow) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call onAccelRecommendationResult(%d, %b)", errCode, allow));
        MethodHandler.runIfIdle(() -> applyAccelRecommendationResult(errCode, allow));
    }

    /**
     * userInfoListener and userData are formatted with %s, so the log shows their toString output.
     * A null value prints as "null" and does not throw.
     */
    public static void refreshVendorUserState2(final long timeout, final UserInfoListener userInfoListener, final Object userData) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call refreshVendorUserState(%d, %s, %s)", timeout, userInfoListener, userData));
        MethodHandler.runIfIdle(() -> applyRefreshVendorUserState(timeout, userInfoListener, userData));
    }

    public static void queryProductList2(@NonNull final ProductListCallback callback, final boolean finishWhenQueryError) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call queryProductList(%s, %b)", callback, finishWhenQueryError));
        MethodHandler.runIfIdle(() -> applyQueryProductList(callback, finishWhenQueryError));
    }

    public static void queryOriginUserState2(final UserInfo userInfo, final long timeout, final UserInfoCallback callback, final Object userData) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call queryOriginUserState(%s, %d, %s, %s)", userInfo, timeout, callback, userData));
        MethodHandler.runIfIdle(() -> applyQueryOriginUserState(userInfo, timeout, callback, userData));
    }

    public static void queryThirdPartyAuthInfo2(final UserInfo userInfo, final long timeout, final ThirdPartyAuthCallback callback) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call queryThirdPartyAuthInfo(%s, %d, %s)", userInfo, timeout, callback));
        MethodHandler.runIfIdle(() -> applyQueryThirdPartyAuthInfo(userInfo, timeout, callback));
    }

    /**
     * All five arguments, including the refresh flag, are captured together and reach
     * GameMasterCore.queryVendorUserState in the same order through applyQueryVendorUserState.
     */
    public static void queryVendorUserState2(final UserInfo userInfo, final long timeout, final UserInfoListener userInfoListener, final Object userData, final boolean refresh) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call queryVendorUserState(%s, %d, %s, %s, %b)", userInfo, timeout, userInfoListener, userData, refresh));
        MethodHandler.runIfIdle(() -> applyQueryVendorUserState(userInfo, timeout, userInfoListener, userData, refresh));
    }

    public static void setUserStateListener(final StringResultCallback callback) {
        Log.d("BoostData", "Call GameMasterBridge.setUserStateListener()");
        MethodHandler.runIfIdle(() -> applyUserStateListener(callback));
    }

    public static void setGameId2(final String gameId) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call setGameId(%s)", gameId));
        MethodHandler.runIfIdle(() -> applyGameId(gameId));
    }

    public static void setUdpEchoAddress2(final String address, final int port) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call setUdpEchoAddress(%s, %d)", address, port));
        MethodHandler.runIfIdle(() -> applyUdpEchoAddress(address, port));
    }

    public static void endRound2(final String userId, final String sessionId) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call endRound(%s, %s)", userId, sessionId));
        MethodHandler.runIfIdle(() -> applyEndRound(userId, sessionId));
    }

    public static void addLobbyAddress2(final String name, final String ip, final int port) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call addLobbyAddress(%s, %s, %d)", name, ip, port));
        MethodHandler.runIfIdle(() -> applyLobbyAddress(name, ip, port));
    }

    /**
     * The log formats userId and callback only; the token array is captured by the lambda but left
     * out of the message. Only the array reference is captured, so writes the caller makes to the
     * array before the queued task runs are seen by loginByVendorToken.
     */
    public static void loginByVendorToken2(final String userId, final byte[] token, final ActionCallback callback) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call loginByVendorToken(%s, %s)", userId, callback));
        MethodHandler.runIfIdle(() -> applyLoginByVendorToken(userId, token, callback));
    }

    public static void setWiFiAccelSwitch2(final boolean open) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call setWiFiAccelSwitch(%b)", open));
        MethodHandler.runIfIdle(() -> applyWiFiAccelSwitch(open));
    }

    /**
     * This is a mutable box that lets the looper task pass a result to the posted main-thread
     * callback. A lambda can only capture effectively final locals, so a plain int could not be
     * updated from inside it.
     */
    private static class ValueHolder<T> {

        /**
         * volatile makes the write done inside the looper task visible to the thread that later
         * reads value in notifyInitResult, without any extra locking.
         */
        volatile T value;

        public ValueHolder(T value) {
            this.value = value;
        }

    }

    /**
     * The boolean is GameMasterCore's answer only on the direct path. When the looper is busy the
     * call is queued and true is returned at once. For example, if the core would report false, a
     * caller that hits the queued path still sees true, because applyStartNodeDetect discards the
     * core's result.
     */
    public static boolean startNodeDetect(final int timeoutMillis, final long userDataAddr, final StatusCallback statusCallback, final Object userDataObject) {
        Log.d("BoostData", "Call GameMasterBridge.startNodeDetect()");
        // Calling the core inline only when the looper is empty keeps this call from running ahead
        // of work that is already queued. It also lets the caller get the real result whenever
        // nothing is pending.
        if (MethodHandler.isLooperEmpty()) {
            return GameMasterCore.startNodeDetect(timeoutMillis, userDataAddr, statusCallback, userDataObject);
        }
        MethodHandler.runIfIdle(() -> applyStartNodeDetect(timeoutMillis, userDataAddr, statusCallback, userDataObject));
        return true;
    }

    /**
     * This uses the same two-path rule as startNodeDetect. A true return therefore means either
     * that the core accepted the listener or only that the call was queued.
     */
    public static boolean setAccelSwitchListener(final AccelSwitchListener listener) {
        Log.d("BoostData", "Call GameMasterBridge.setAccelSwitchListener()");
        if (MethodHandler.isLooperEmpty()) {
            return GameMasterCore.setAccelSwitchListener(listener);
        }
        MethodHandler.runIfIdle(() -> applyAccelSwitchListener(listener));
        return true;
    }

    public static boolean requestTrial2(@Nullable final ErrorCodeCallback callback) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call requestTrial(%s)", callback));
        if (MethodHandler.isLooperEmpty()) {
            return GameMasterCore.requestTrial(callback);
        }
        MethodHandler.runIfIdle(() -> applyRequestTrial(callback));
        return true;
    }

    /**
     * The method reference takes no arguments, so no apply helper is needed. The same holds for
     * gameBackground2, queryAccelDelay2 and clearAccelAddresses2.
     */
    public static void gameForeground2() {
        Log.d("BoostData", "Call gameForeground()");
        MethodHandler.runIfIdle(GameMasterCore::gameForeground);
    }

    public static void gameBackground2() {
        Log.d("BoostData", "Call gameBackground()");
        MethodHandler.runIfIdle(GameMasterCore::gameBackground);
    }

    public static void onUIFps2(final int fps) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call onUIFps(%d)", fps));
        MethodHandler.runIfIdle(() -> applyUIFps(fps));
    }

    public static void beginRound2(final String uid, final String sessionId) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call beginRound(%s, %s)", uid, sessionId));
        MethodHandler.runIfIdle(() -> applyBeginRound(uid, sessionId));
    }

    public static void setPlayerLevel2(final int level) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call setPlayerLevel(%d)", level));
        MethodHandler.runIfIdle(() -> applySetPlayerLevel(level));
    }

    public static void setRecommendationGameIP2(final String ip, final int port) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call setRecommendationGameIP(%s, %d)", ip, port));
        MethodHandler.runIfIdle(() -> applyRecommendationGameIP(ip, port));
    }

    /**
     * addAccelAddress2, addLobbyAddress2 and addNewArenaAddress2 all take a name or tag plus ip
     * and port. They differ only in which GameMasterCore method the helper reaches.
     */
    public static void addAccelAddress2(final String tag, final String ip, final int port) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call addAccelAddress(%s, %s, %d)", tag, ip, port));
        MethodHandler.runIfIdle(() -> applyAddAccelAddress(tag, ip, port));
    }

    public static void setEchoPortList2(final String echoPortList) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call setEchoPortList(%s)", echoPortList));
        MethodHandler.runIfIdle(() -> applyEchoPortList(echoPortList));
    }

    public static void setUdpEchoPort(final int udpEchoPort) {
        Log.d("BoostData", "Call GameMasterBridge.setUdpEchoPort()");
        MethodHandler.runIfIdle(() -> applyUdpEchoPort(udpEchoPort));
    }

    public static void setPayTypeWhiteList2(final String payTypeWhiteList) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call setPayTypeWhiteList(%s)", payTypeWhiteList));
        MethodHandler.runIfIdle(() -> applyPayTypeWhiteList(payTypeWhiteList));
    }

    public static void setUserRegion2(final int region) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call setUserRegion(%d)", region));
        MethodHandler.runIfIdle(() -> applyUserRegion(region));
    }

    public static void setGoActivity(final int goActivity) {
        Log.d("BoostData", "Call GameMasterBridge.setGoActivity()");
        MethodHandler.runIfIdle(() -> applyGoActivity(goActivity));
    }

    public static void setFreeFlowUser(final int isFreeFlowUser) {
        Log.d("BoostData", "Call GameMasterBridge.setFreeFlowUser()");
        MethodHandler.runIfIdle(() -> applyFreeFlowUser(isFreeFlowUser));
    }

    public static void onAccelRecommendationWindowPop2(final int windowPop) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call onAccelRecommendationWindowPop(%d)", windowPop));
        MethodHandler.runIfIdle(() -> applyAccelRecommendationWindowPop(windowPop));
    }

    public static void addNewArenaAddress2(final String tag, final String ip, final int port) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call addNewArenaAddress(%s, %s, %d)", tag, ip, port));
        MethodHandler.runIfIdle(() -> applyAddNewArenaAddress(tag, ip, port));
    }

    public static void setUamAreaCode2(final int code) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call setUamAreaCode(%d)", code));
        MethodHandler.runIfIdle(() -> applyUamAreaCode(code));
    }

    public static void setProxyNodeList2(final String proxyNodeList) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call setProxyNodeList(%s)", proxyNodeList));
        MethodHandler.runIfIdle(() -> applyProxyNodeList(proxyNodeList));
    }

    public static void setProxyPortList2(final String proxyPortList) {
        Log.d("BoostData", String.format(CommonDefines.LOCALE, "Call setProxyPortList(%s)", proxyPortList));
        MethodHandler.runIfIdle(() -> applyProxyPortList(proxyPortList));
    }

    /**
     * Any result of GameMasterCore.queryAccelDelay is not returned through this void wrapper.
     */
    public static void queryAccelDelay2() {
        Log.d("BoostData", "Call queryAccelDelay()");
        MethodHandler.runIfIdle(GameMasterCore::queryAccelDelay);
    }

    public static void clearAccelAddresses2() {
        Log.d("BoostData", "Call clearAccelAddresses()");
        MethodHandler.runIfIdle(GameMasterCore::clearAccelAddresses);
    }

    public static void setMailAlreadyRead(final int id) {
        Log.d("BoostData", "Call GameMasterBridge.setMailAlreadyRead()");
        MethodHandler.runIfIdle(() -> applyMailAlreadyRead(id));
    }

    public static void setMailConfirm(final int id) {
        Log.d("BoostData", "Call GameMasterBridge.setMailConfirm()");
        MethodHandler.runIfIdle(() -> applyMailConfirm(id));
    }

    /**
     * On the queued path the method reference GameMasterCore::start is used as a task, so its
     * boolean result is dropped and true is returned instead.
     */
    public static boolean start() {
        Log.d("BoostData", "Call GameMasterBridge.start()");
        if (MethodHandler.isLooperEmpty()) {
            return GameMasterCore.start();
        }
        MethodHandler.runIfIdle(GameMasterCore::start);
        return true;
    }

    /**
     * Unlike start, stop never checks isLooperEmpty. It is always handed to runIfIdle, even when
     * start ran inline.
     */
    public static void stop() {
        Log.d("BoostData", "Call GameMasterBridge.stop()");
        MethodHandler.runIfIdle(GameMasterCore::stop);
    }

    /**
     * Only one result code reaches the listener: 0 if nothing was stored, -4 if no Context was
     * found, or GameMasterCore.init's return value. The method itself returns before init has
     * necessarily run, so callers must use initListener for the outcome.
     */
    public static void init(@Nullable final Context context, @NonNull final InitConfig config, @NonNull final String version, @Nullable final String partner, final int gameId, @Nullable final InitListener initListener) {
        Log.i("BoostData", "Call GameMasterBridge.init()");
        // The holder starts at 0; the looper task stores GameMasterCore.init's code, or -4 when no
        // Context can be found.
        final ValueHolder<Integer> initResult = new ValueHolder<>(0);
        // init uses runOnLooper rather than runIfIdle. It needs an ordering with the notify task
        // queued below, which is queued the same way.
        MethodHandler.runOnLooper(() -> initGameMaster(context, initListener, initResult, config, version, partner, gameId));
        // With no listener there is nothing to notify, so the second task is skipped.
        // initGameMaster still runs and stores -4 if context is also null, but nothing reads the
        // holder.
        if (initListener == null) {
            return;
        }
        // The poster is fetched on the calling thread before the task is queued. The looper task
        // then only calls post on it.
        final RunnablePoster poster = MainThreadPoster.getInstance();
        // The looper runs its tasks in order, so this one posts the result to the main thread once
        // the init task queued above has finished.
        MethodHandler.runOnLooper(() -> poster.post(() -> notifyInitResult(initListener, initResult)));
    }

    /**
     * When the call is queued, 0 is returned and GameMasterCore.setUserToken's own return code is
     * lost, so LoginCallback is the only way to learn the outcome. For example, a direct call may
     * return a nonzero code, while the same call made during a busy period returns 0.
     */
    public static int setUserToken(final String userId, final String gameId, final String token, final long timeout, final LoginCallback callback, final Object userData) {
        Log.d("BoostData", "Call GameMasterBridge.setUserToken()");
        if (MethodHandler.isLooperEmpty()) {
            // This extra log marks the inline path, so the two paths can be told apart in the log.
            Log.d("BoostData", "GameMasterBridge.setUserToken() sync.");
            return GameMasterCore.setUserToken(userId, gameId, token, timeout, callback, userData);
        }
        // This uses runOnLooper where most entry points use runIfIdle, matching the scheduling
        // init uses.
        MethodHandler.runOnLooper(() -> applySetUserToken(userId, gameId, token, timeout, callback, userData));
        return 0;
    }

    /**
     * The int result of GameMasterCore.setUserToken is ignored here; only the callback passed
     * through reports back.
     */
    private static void applySetUserToken(final String userId, final String gameId, final String token, final long timeout, final LoginCallback callback, final Object userData) {
        Log.d("BoostData", "GameMasterBridge.setUserToken()");
        GameMasterCore.setUserToken(userId, gameId, token, timeout, callback, userData);
    }

    /**
     * This forwards open unchanged. Whether the switch takes effect depends on GameMasterCore
     * alone, since no state is kept in this class.
     */
    private static void applyWiFiAccelSwitch(final boolean open) {
        GameMasterCore.setWiFiAccelSwitch(open);
    }

    private static void applyLoginByVendorToken(final String userId, final byte[] token, final ActionCallback actionCallback) {
        GameMasterCore.loginByVendorToken(userId, token, actionCallback);
    }

    private static void applyLobbyAddress(final String name, final String ip, final int port) {
        GameMasterCore.addLobbyAddress(name, ip, port);
    }

    private static void applyEndRound(final String userId, final String sessionId) {
        GameMasterCore.endRound(userId, sessionId);
    }

    private static void applyUdpEchoAddress(final String address, final int port) {
        GameMasterCore.setUdpEchoAddress(address, port);
    }

    private static void applyGameId(final String gameId) {
        GameMasterCore.setGameId(gameId);
    }

    private static void applyUserStateListener(final StringResultCallback callback) {
        GameMasterCore.setUserStateListener(callback);
    }

    /**
     * The refresh flag is passed through as the last argument, so the argument order must stay in
     * step with GameMasterCore.queryVendorUserState.
     */
    private static void applyQueryVendorUserState(final UserInfo userInfo, final long timeout, final UserInfoListener userInfoListener, final Object userData, final boolean refresh) {
        GameMasterCore.queryVendorUserState(userInfo, timeout, userInfoListener, userData, refresh);
    }

    private static void applyQueryThirdPartyAuthInfo(final UserInfo userInfo, final long timeout, final ThirdPartyAuthCallback callback) {
        GameMasterCore.queryThirdPartyAuthInfo(userInfo, timeout, callback);
    }

    private static void applyQueryOriginUserState(final UserInfo userInfo, final long timeout, final UserInfoCallback callback, final Object userData) {
        GameMasterCore.queryOriginUserState(userInfo, timeout, callback, userData);
    }

    /**
     * finishWhenQueryError is not final here, unlike the other helper parameters. The helper never
     * reassigns it, so this has no effect.
     */
    private static void applyQueryProductList(final ProductListCallback callback, boolean finishWhenQueryError) {
        GameMasterCore.queryProductList(callback, finishWhenQueryError);
    }

    private static void applyRefreshVendorUserState(final long timeout, final UserInfoListener userInfoListener, final Object userData) {
        GameMasterCore.refreshVendorUserState(timeout, userInfoListener, userData);
    }

    private static void applyAccelRecommendationResult(final int errCode, final boolean allow) {
        GameMasterCore.onAccelRecommendationResult(errCode, allow);
    }

    private static void applyMailActionSuccess(final int id, final long actionSuccess) {
        GameMasterCore.setMailActionSuccess(id, actionSuccess);
    }

    private static void applyMailAlreadyRead(final int id) {
        GameMasterCore.setMailAlreadyRead(id);
    }

    private static void applyMailConfirm(final int id) {
        GameMasterCore.setMailConfirm(id);
    }

    private static void applyProxyNodeList(final String proxyNodeList) {
        GameMasterCore.setProxyNodeList(proxyNodeList);
    }

    private static void applyProxyPortList(final String proxyPortList) {
        GameMasterCore.setProxyPortList(proxyPortList);
    }

    /**
     * The float values arrive exactly as captured by onNetDelayQuality4, with no rounding or
     * conversion in between.
     */
    private static void applyNetDelayQuality4(final float netDelay, final float quality) {
        GameMasterCore.onNetDelayQuality4(netDelay, quality);
    }

    /**
     * The core's return value is discarded. This is why requestTrial2 can only return true when it
     * takes the queued path.
     */
    private static void applyRequestTrial(final ErrorCodeCallback callback) {
        GameMasterCore.requestTrial(callback);
    }

    /**
     * The parameter is named flag here but goActivity in the public method. The same int passes
     * straight through.
     */
    private static void applyGoActivity(final int flag) {
        GameMasterCore.setGoActivity(flag);
    }

    private static void applyFreeFlowUser(final int isFreeFlowUser) {
        GameMasterCore.setFreeFlowUser(isFreeFlowUser);
    }

    private static void applyRecommendationGameIP(final String address, final int port) {
        GameMasterCore.setRecommendationGameIP(address, port);
    }

    private static void applyBeginRound(final String uid, final String sessionId) {
        GameMasterCore.beginRound(uid, sessionId);
    }

    private static void applySetPlayerLevel(final int level) {
        GameMasterCore.setPlayerLevel(level);
    }

    /**
     * fps is forwarded as given, with no range check, so negative or zero values reach
     * GameMasterCore.onUIFps unchanged.
     */
    private static void applyUIFps(int fps) {
        GameMasterCore.onUIFps(fps);
    }

    private static void applyUamAreaCode(final int code) {
        GameMasterCore.setUamAreaCode(code);
    }

    private static void applyAddAccelAddress(final String tag, final String ip, final int port) {
        GameMasterCore.addAccelAddress(tag, ip, port);
    }

    private static void applyEchoPortList(final String echoPortList) {
        GameMasterCore.setEchoPortList(echoPortList);
    }

    /**
     * The port is not validated here; any int, including out-of-range values, reaches
     * GameMasterCore.setUdpEchoPort.
     */
    private static void applyUdpEchoPort(final int port) {
        GameMasterCore.setUdpEchoPort(port);
    }

    private static void applyPayTypeWhiteList(final String payTypeWhiteList) {
        GameMasterCore.setPayTypeWhiteList(payTypeWhiteList);
    }

    private static void applyUserRegion(final int region) {
        GameMasterCore.setUserRegion(region);
    }

    private static void applyAddNewArenaAddress(final String tag, final String ip, final int port) {
        GameMasterCore.addNewArenaAddress(tag, ip, port);
    }

    /**
     * windowPop is an int passed straight through. Its meaning is defined only by
     * GameMasterCore.onAccelRecommendationWindowPop.
     */
    private static void applyAccelRecommendationWindowPop(final int windowPop) {
        GameMasterCore.onAccelRecommendationWindowPop(windowPop);
    }

    /**
     * This reads the holder once, when the post fires after the init task, and passes that value
     * to the listener.
     */
    private static void notifyInitResult(final InitListener initListener, final ValueHolder<Integer> initResult) {
        initListener.onInitResult(initResult.value);
    }

    /**
     * The boolean result of GameMasterCore.setAccelSwitchListener is dropped on this queued path.
     */
    private static void applyAccelSwitchListener(final AccelSwitchListener accelSwitchListener) {
        GameMasterCore.setAccelSwitchListener(accelSwitchListener);
    }

    /**
     * This receives startNodeDetect's timeoutMillis under the name timeout and passes it on
     * unchanged, together with the raw userDataAddr long.
     */
    private static void applyStartNodeDetect(final int timeout, final long userDataAddr, final StatusCallback callback, final Object userDataObject) {
        GameMasterCore.startNodeDetect(timeout, userDataAddr, callback, userDataObject);
    }

    /**
     * This resolves a Context, runs GameMasterCore.init and then sets MethodHandler.quitEnabled. A
     * null argContext falls back to initListener.getContext(). If both are missing, it stores -4
     * and returns without calling init.
     */
    private static void initGameMaster(Context argContext, final InitListener initListener, final ValueHolder<Integer> initResult, InitConfig config, String version, String partner, int gameId) {
        // A local copy is used so the fallback can replace a null argument without touching the
        // parameter.
        Context context = argContext;
        if (context == null) {
            // Without a listener there is no second source of a Context, so the -4 code is stored
            // at once.
            if (initListener == null) {
                initResult.value = -4;
                return;
            }
            // getContext is only consulted when argContext is null. A non-null argContext always
            // wins over the listener's Context.
            context = initListener.getContext();
            if (context == null) {
                initResult.value = -4;
                return;
            }
        }
        // The app type is fixed to CommonDefines.AppType.SDK for every call through this bridge;
        // callers cannot choose it.
        int ret = GameMasterCore.init(context, config, CommonDefines.AppType.SDK, version, partner, gameId);
        // The code is stored before logging, so it is already in the holder when the later notify
        // task reads it.
        initResult.value = ret;
        Log.d("BoostGame", String.format(CommonDefines.LOCALE, "GameMaster.init() result: %d", ret));
        // quitEnabled is set after init runs, whatever ret is, but not on either -4 early return.
        MethodHandler.quitEnabled = true;
    }

    /**
     * This forwards the int delay unchanged. It is the only helper here named handle instead of
     * apply.
     */
    private static void handleNetDelay(final int netDelay) {
        GameMasterCore.onNetDelay(netDelay);
    }
}
