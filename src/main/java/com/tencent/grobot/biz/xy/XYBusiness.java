/*
 * Opens the robot view for a game session described by a JSON parameter string. It can also
 * prepare that view's content pack in advance. show parses the parameters into a session, first as
 * XYSession and otherwise as GCloudSession, and stores it as the current session. It then
 * initialises the core, builds a business object and makes it the current business, and loads or
 * requests the pack. preload runs the same parse, core init and request, but does not register the
 * session or business. The business owns two pack loaders that report back to it as listener.
 * loadDefaultPack supplies a fallback pack from the app's assets.
 */
package com.tencent.grobot.biz.xy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tencent.grobot.api.CoreActivity;
import com.tencent.grobot.api.common.Const;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.biz.gcloud.GCloudSession;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.pack.PackLoaderV1;
import com.tencent.grobot.pack.PackLoaderV2;
import com.tencent.grobot.system.FFI;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.grobot.webview.WebViews;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public final class XYBusiness extends XYBaseBusiness<XYBaseSession>{
    private static final String TAG = "XYBusiness";
    /**
     * The v2 loader keys its pack by gameId with oriented appended when that is non-empty (gameId
     * "g1", oriented "hz" gives "g1hz"), while the v1 loader always uses the bare gameId; both
     * treat debug == 1 as debug mode and call back into this business.
     */
    public XYBusiness(@NonNull XYBaseSession session) {
        super(session);
        String packId = TextUtils.isEmpty(session.oriented()) ? session.gameId() : session.gameId()+session.oriented();
        v2Loader = new PackLoaderV2(packId, session.openid(), session.debug() == 1);
        v2Loader.listener(this);
        v1Loader = new PackLoaderV1(session.gameId(), session.openid(), session.debug() == 1);
        v1Loader.listener(this);
    }

    /**
     * Runs at most once per process, guarded by the static sOtherSDKInited flag shared by every
     * instance. It throws IllegalStateException when no host context is available, and in that
     * case it leaves the flag unset so a later call retries.
     */
    private void initOtherSDK(boolean debugLog){
        if (!sOtherSDKInited.get()) {
            final Context hostCtx = AppContexts.host();
            if (null == hostCtx) {
                throw new IllegalStateException("context is null.");
            }
            WebViews.init(hostCtx, session.tbsDisable());
            ((VoiceService) GRobotManager.getInstance().getServices(VoiceService.class.getSimpleName())).initVoice(AppContexts.host(), session.openid());
            // The flag is set only after both WebViews and the voice service initialised without
            // throwing.
            sOtherSDKInited.set(true);
        }
    }

    /**
     * Reports whether the robot UI is visible for the current session; any session that is not an
     * XYBaseSession counts as not showing.
     */
    public static boolean isShowing() {
        final Session session = Sessions.get(Sessions.CURRENT_SESSION);
        if (session instanceof XYBaseSession) {
            // In new-activity mode, visibility means the CoreActivity's fragment manager holds a
            // fragment tagged TAG_FG.
            if (session.isNewActivity()) {
                final Context context = AppContexts.get(2);
                if (context instanceof CoreActivity) {
                    return ((CoreActivity) context).getSupportFragmentManager()
                            .findFragmentByTag(TAG_FG) != null;
                }
            } else if (SessionBusiness.isCurrentPopupShowing()) {
                return true;
            } else {
                // Otherwise, when no popup is showing, the host activity's decor view is searched
                // for a view tagged TAG_FG, and it must be an NBBaseContainer to count.
                final Context context = AppContexts.hostActivity();
                if (context instanceof Activity) {
                    final ViewGroup group = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                    if (null != group) {
                        return group.findViewWithTag(TAG_FG) instanceof NBBaseContainer;
                    }
                }
            }
        }
        return false;
    }

    // 收到语音识别结果
    public static void onSpeechToText(String result, int completeCode) {
        TLog.d(TAG, "onSpeechToText completeCode:" + completeCode + ",result:" + result);
        final VoiceService voiceService = (VoiceService) GRobotManager.getInstance().getServices(VoiceService.class.getSimpleName());
        if (null != voiceService) {
            // The voice service takes the code first and the text second, the reverse of this
            // method's parameters; nothing happens when no VoiceService is registered.
            voiceService.onSpeechToText(completeCode, result);
        }
    }

    /**
     * Warms up the pack without showing anything. Empty params, a missing host context, or a
     * session lacking gameId or openid all return early. A SessionsException is caught and ends
     * the call without logging.
     */
    public static void preload(final String params) {
        TLog.d(TAG, "preload, params =" + params);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        if (null == AppContexts.host()) {
            TLog.d(TAG, "open no context");
            return;
        }
        try {
            final XYSession session = XYSession.parse(params);
            if (TextUtils.isEmpty(session.gameId()) || TextUtils.isEmpty(session.openid())) {
                TLog.d(TAG, "EMPTY gameID or openID");
                return;
            }
            /**
             * 初始化 core
             */
            SessionBusiness.initNBCore(AppContexts.host(), session, session.moduleName(), false, "");

            final XYBaseBusiness<XYBaseSession> business = new XYBusiness(session);
            // Business type 0 marks this request as a preload; show leaves the type at its
            // default.
            business.businessType = 0;
            business.request();
        } catch (SessionsException e) {
        }
    }

    /**
     * Returns the parsed session when it passes checkValuePassed, otherwise null. On a failed
     * check or a SessionsException it also reports code 1001 through the JNI global callback.
     */
    public static XYBaseSession show(final String params) {
        // FFI receives the raw params before any validation, so it also runs for empty input.
        FFI.init(params);
        TLog.d(TAG, "show called");
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        if (null == AppContexts.host()) {
            TLog.d(TAG, "open no context");
            return null;
        }
        try {
            XYBaseSession session = XYSession.parse(params);
            // If the XY parse lacks gameId or openid, the same JSON is parsed again as a GCloud
            // session.
            if (!session.checkValuePassed()) {
                session = GCloudSession.parse(params);
            }

            // The session becomes current before validation, so an invalid session still replaces
            // the previous current one.
            Sessions.put(Sessions.CURRENT_SESSION, session);

            if (session.checkValuePassed()) {
                /**
                 * 初始化 core
                 */
                SessionBusiness.initNBCore(AppContexts.host(), session, session.moduleName(), false, "");

                final XYBusiness newBusiness = new XYBusiness(session);
                // The business becomes the global current business before the SDKs and pack
                // loading start.
                SessionBusiness.currentBusiness = newBusiness;
                newBusiness.initOtherSDK(session.debugLog() == 1);

                TLog.d(TAG, params);
                newBusiness.checkSecurityAgreementFromRemote();

                // An existing local pack is loaded first, so there is something to show while the
                // remote request is pending.
                newBusiness.loadExistPack();
                // In debugNB mode no pack request is made, and jump runs only when the session
                // carries both a url and an md5.
                if (!session.debugNB()) {
                    newBusiness.request();
                } else {
                    if (!TextUtils.isEmpty(session.url()) && !TextUtils.isEmpty(session.md5())) {
                        newBusiness.jump();
                    }
                }
                return session;
            }else {
                JNIManager.globalCallback(1001, "EMPTY gameID or itopOpenID");
                TLog.d(TAG, "EMPTY gameID or openID");
            }
        } catch (SessionsException e) {
            TLog.i(TAG, "SessionsException: " + e.toString());
            JNIManager.globalCallback(1001, "SessionsException: "+e.toString());
        }
        return null;
    }

    /**
     * Looks in the host assets for the bundled pack at jsbundle/<pathId>/<md5 of
     * URL_MODULE_LOCAL>.zip. It returns {url, md5 of the zip bytes}, or {"", ""} when the asset
     * cannot be opened.
     */
    @Override
    protected String[] loadDefaultPack() {
        final Context hostCtx = AppContexts.host();
        if (null == hostCtx) {
            throw new IllegalStateException("context is null.");
        }
        String packageUrl = "";
        String packageMd5 = "";
        InputStream is;
        try {
            String zipUrl = Const.URL_MODULE_LOCAL;
            String zipPath = "jsbundle" + File.separator + session.pathId() + File.separator + Encrypt.md5(zipUrl) + ".zip";

            is = hostCtx.getAssets().open(zipPath);
            if (is != null) {
                packageMd5 = Encrypt.md5(is);
                packageUrl = zipUrl;

                TLog.d(TAG, "Load asset pack");
            }
        } catch (IOException e) {
            TLog.d(TAG, "showNBView get default package ex=" + e);
        }
        String[] result = new String[2];//url,md5
        // The md5 doubles as the success marker, because it stays empty whenever open threw.
        if (TextUtils.isEmpty(packageMd5)) {
            result[0] = "";
            result[1] = "";
        } else {
            result[0] = packageUrl;
            result[1] = packageMd5;
        }
        return result;
    }

    /**
     * Static, so one SDK initialisation covers every XYBusiness instance in the process.
     */
    private static final AtomicBoolean sOtherSDKInited = new AtomicBoolean(false);

}
