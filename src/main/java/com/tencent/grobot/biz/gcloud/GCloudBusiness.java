/*
 * Turns a JSON session string passed to show into a running business. show closes any earlier
 * business, parses the string first as a GCloudSession and then as an XYSession, and stores the
 * result in Sessions. It then builds a GCloudBusiness whose constructor creates two pack loaders
 * keyed from the session. Next it sets up web views and voice, checks the remote security
 * agreement and loads an existing pack. Last, it either requests a pack or jumps to the session's
 * own URL. Default pack URL and md5 come from shared preferences keyed by the session's pathId.
 */
package com.tencent.grobot.biz.gcloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.account.MSDKIniConfig;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.biz.xy.XYBaseBusiness;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.biz.xy.XYSession;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.gcloud.account.MSDKAccount;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.pack.PackLoaderV1;
import com.tencent.grobot.pack.PackLoaderV2;
import com.tencent.grobot.system.FFI;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.grobot.webview.WebViews;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class GCloudBusiness extends XYBaseBusiness<XYBaseSession> {
    private static final String TAG = "GCloudBusiness";
    /**
     * Process-wide flag that is set after the first WebViews.init, so later calls of initOtherSDK
     * skip that step. The voice engine and VoiceService are still set up on every call.
     */
    private static final AtomicBoolean sOtherSDKInited = new AtomicBoolean(false);

    public GCloudBusiness(@NonNull XYBaseSession session) {
        super(session);

        // A remote value of "0" sets needShowLoadingPage to true and any other integer sets it to
        // false. A missing value, or one that fails to parse, leaves the inherited default.
        String skipLoading = GRobot.getStringFromRemote("XYSkipLoadingPage");
        if (skipLoading != null) {
            try {
                int skip = Integer.parseInt(skipLoading);
                needShowLoadingPage = skip == 0;
            } catch (Exception e) {
                TLog.e(TAG, "Failed to parse XYSkipLoadingPage, value:" + skipLoading);
            }
        }

        // The v2 loader key joins gameId, pageId and oriented with no separator and skips empty
        // parts, so gameId "123", pageId "p1" and oriented "hz" give "123p1hz". The v1 loader is
        // keyed by gameId alone.
        String biz = session.gameId();
        if (!TextUtils.isEmpty(session.pageId())) {
            biz += session.pageId();
        }
        if (!TextUtils.isEmpty(session.oriented())) {
            biz += session.oriented();
        }
        v2Loader = new PackLoaderV2(biz, session.openid(), session.debug() == 1);
        // Both loaders report back to this business, and both exist before show calls
        // loadExistPack or request.
        v2Loader.listener(this);
        v1Loader = new PackLoaderV1(session.gameId(), session.openid(), session.debug() == 1);
        v1Loader.listener(this);
    }

    /**
     * Throws when there is no host context. Otherwise it sets up web views once per process,
     * starts the voice engine by reflection and hands the session's open id to VoiceService.
     */
    private void initOtherSDK(boolean isOpenTbsLog) {
        Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }

        if (!sOtherSDKInited.get()) {
            WebViews.init(context, session.tbsDisable());
            sOtherSDKInited.set(true);
        }

        try {
            // The voice engine class is looked up by name. When it is absent, the exception lands
            // in the catch below and only a log line is written, and the VoiceService setup after
            // it still runs.
            Class<?> cls = Class.forName("com.gcloudsdk.gcloud.voice.GCloudVoiceEngine");
            if (null != cls) {
                Method getInstance = cls.getDeclaredMethod("getInstance");
                if (null != getInstance) {
                    Object engine = getInstance.invoke(null);
                    Method init = cls.getDeclaredMethod("init", Context.class, Activity.class);
                    if (null != init) {
                        init.invoke(engine, context.getApplicationContext(), AppContexts.hostActivity());
                    }
                }
            }
        } catch (Exception ex) {
            TLog.e(TAG, "gVoiceInitInvoke failed, ex=" + ex);
        }
        VoiceService service = (VoiceService) GRobotManager.getInstance().getServices(VoiceService.class.getSimpleName());
        String openId;
        // A GCloudSession supplies its itop open id; every other session must be an XYSession for
        // this cast to succeed.
        if (session instanceof GCloudSession) {
            openId = ((GCloudSession) session).itopOpenId();
        } else {
            openId = ((XYSession) session).openid();
        }
        service.initVoice(AppContexts.host(), openId);
    }

    /**
     * Returns the started session, or null when the string is empty, there is no host context, no
     * valid session is parsed or a SessionsException occurs. Any other Throwable is logged with
     * its stack trace and rethrown.
     */
    public static XYBaseSession show(int engineType, String sessionStr) {
        if (SessionBusiness.currentBusiness != null) {
            final Session session = SessionBusiness.currentBusiness.session();
            TLog.e(TAG, "previous session not closed, close now, session url:" + (session != null ? session.url() : "null"));
            SessionBusiness.closeCurrent();
        }

        // FFI.init gets the raw string before the empty check below, so it also runs for empty
        // input.
        FFI.init(sessionStr);
        // params carry login tokens and keys, so only the engine type is logged
        TLog.i(TAG, "show, called with engineType=" + engineType);
        if (TextUtils.isEmpty(sessionStr)) return null;

        final Context context = AppContexts.host();
        if (context == null) {
            TLog.e(TAG, "open no context");
            return null;
        }

        try {
            // The ini config and the account from native code must be loaded before
            // GCloudSession.parse. parse falls back to them for appId, itopGameId, itopSigKey,
            // itopOpenId and itopToken when the JSON lacks those keys.
            MSDKIniConfig.init(AppContexts.host());

            MSDKAccount.sAccount = JNIManager.getMSDKAccount();

            XYBaseSession baseSession;

            // A GCloudSession passes only with a gameId and an itop open id; otherwise the same
            // string is parsed again as an XYSession.
            GCloudSession session = GCloudSession.parse(sessionStr);
            if (session.checkValuePassed()) {
                baseSession = session;
            } else {
                baseSession = XYSession.parse(sessionStr);
            }

            // The session is stored as current even when it fails the check below.
            Sessions.put(Sessions.CURRENT_SESSION, baseSession);
            if (baseSession.checkValuePassed()) {
                SessionBusiness.initNBCore(context, baseSession, baseSession.moduleName(),
                        true, Files.getInnerFilesDir("grobot" + File.separator + "preload"));

                final GCloudBusiness business = new GCloudBusiness(baseSession);
                // currentBusiness is set before the SDK setup, so if that setup throws, the next
                // show still finds and closes this business.
                SessionBusiness.currentBusiness = business;
                business.initOtherSDK(baseSession.debugLog() == 1);

                business.checkSecurityAgreementFromRemote();
                business.loadExistPack();

                // Normal sessions request the pack from the server. With debugNB set, the business
                // jumps to the session's own url only when both url and md5 are present; otherwise
                // nothing loads beyond loadExistPack.
                if (!baseSession.debugNB()) {
                    business.request();
                } else if (!TextUtils.isEmpty(baseSession.url()) && !TextUtils.isEmpty(baseSession.md5())) {
                    business.jump();
                }
                return baseSession;
            } else {
                // Code 1001 goes to native code both for a session that fails the check and for a
                // SessionsException.
                JNIManager.globalCallback(1001, "EMPTY gameID or itopOpenID");
                TLog.e(TAG, "EMPTY gameID or itopOpenID");
            }
        } catch (SessionsException e) {
            JNIManager.globalCallback(1001, "SessionsException: " + e.toString());
        } catch (Throwable e) {
            TLog.e(TAG, "Encounter error when show:" + e + "\n" + Log.getStackTraceString(e));
            throw e;
        }
        return null;
    }

    @Override
    protected String[] loadDefaultPack() {
        Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }

        String[] infos = new String[2];

        String pathId = session().pathId();
        if (TextUtils.isEmpty(pathId)) {
            infos[0] = "";
            infos[1] = "";
        } else {
            SharedPreferences pref = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
            infos[0] = pref.getString("default_url_module_" + pathId, "");
            infos[1] = pref.getString("default_md5_module_" + pathId, "");
        }
        return infos;
    }
}
