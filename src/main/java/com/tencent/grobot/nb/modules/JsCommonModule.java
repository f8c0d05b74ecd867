/*
 * Exposes native methods to Hippy scripts under the module name JsCommonModule. Calls are routed
 * elsewhere in native code: URL actions go to JNIManager on the main thread, page closing to
 * OtherBusiness, log lines to TLog, and activity launches through the host application context.
 * getNativeVersion answers through a Promise with a JSON string built from the patch state,
 * getParameters answers with an empty map, and setBizFont answers whether every font was found or
 * downloaded. reportLog reshapes a script event into a flat JSON record and forwards it only when
 * the current session is an XYBaseSession.
 */
package com.tencent.grobot.nb.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.grobot.IsolateWebViewActivityImpl;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Fonts;
import com.tencent.grobot.api.system.Threads;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.other.OtherBusiness;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.sdkfix.PatchManager;
import com.tencent.grobot.sdkfix.bean.PatchState;
import com.tencent.grobot.sdkfix.bean.SdkInfo;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyMethod;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyArray;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.up.nb.core.utils.TLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@HippyNativeModule(name = "JsCommonModule")
public class JsCommonModule extends HippyNativeModuleBase {

    final static String CLASSNAME = "JsCommonModule";
    private final String TAG = "JsCommonModule";

    public JsCommonModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "webReport")
    public void webReport(String data) {
    }

    @HippyMethod(name = "callNativeAction")
    public void callNativeAction(final String action) {
        TLog.d("callNativeAction", action);
        // The action is handed to JNIManager on the main thread, not the thread the bridge call
        // arrives on.
        Threads.mainThread().post(new Runnable() {
            @Override
            public void run() {
                JNIManager.urlCallback(action);
            }
        });
    }

    @HippyMethod(name = "closePage")
    public void closePage(String action) {
        OtherBusiness.close(action);
    }

    @HippyMethod(name = "log")
    public void log(HippyMap object) {
        // Null maps are ignored; otherwise the msg value is logged under the Weblog tag.
        if (object == null) {
            return;
        }
        TLog.d("Weblog", object.getString("msg"));
    }


    @HippyMethod(name = "getParameters")
    public void getParameters(Promise promise) {
        if (promise == null) {
            return;
        }
        HippyMap map = new HippyMap();
        // Resolves at once with an empty map.
        promise.resolve(map);
        TLog.d("getParameters", "getParameters = " + map.toString());
    }

    /**
     * 獲取原生版本信息
     */
    @HippyMethod(name = "getNativeVersion")
    public void getNativeVersion(Promise promise) {
        if (promise == null) {
            return;
        }

        PatchState state = PatchManager.getPatchState();
        // A missing patch state rejects the promise rather than resolving with partial data.
        if (state == null) {
            promise.reject("sdk info not ready");
            return;
        }

        try {
            JSONObject root = new JSONObject();
            root.put("sdkVersion", state.sdkInfo.sdkVersion);
            root.put("appVersion", state.sdkInfo.appVersion);
            SdkInfo.FetchExt fetchExt = state.sdkInfo.fetchExt;
            // Device and app fields are added only when fetchExt is present, and sdkPatchVersion
            // only when a version is applied, so the script must treat these keys as optional.
            if (fetchExt != null) {
                root.put("osVersion", fetchExt.osVersion);
                root.put("osSdkInt", fetchExt.osSdkInt);
                root.put("deviceBrand", fetchExt.deviceBrand);
                root.put("deviceManufacture", fetchExt.deviceManufacture);
                root.put("deviceModel", fetchExt.deviceModel);
                root.put("appVersionCode", fetchExt.appVersionCode);
                root.put("appPkgName", fetchExt.appPkgName);
            }
            if (state.appliedVersion != null) {
                root.put("sdkPatchVersion", state.appliedVersion);
            }
            // The promise resolves with JSON text, not a map, so the script must parse it; any
            // exception while building, including a null sdkInfo, rejects with its message.
            promise.resolve(root.toString());
        } catch (Exception e) {
            promise.reject("Failed to get native version info: " + e.getMessage());
        }
    }

    @HippyMethod(name = "openIsolateWebView")
    public void openIsolateWebView(String url) {
        // Nothing opens when there is no current session, because the landscape flag comes from
        // it.
        Session session = Sessions.get(Sessions.CURRENT_SESSION);
        if (session != null) {
            Intent intent = IsolateWebViewActivityImpl.getOpenIntent(AppContexts.host(), url, session.isLandscape(), true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // host() is the application
            AppContexts.host().startActivity(intent);
        }
    }

    @HippyMethod(name = "openURL")
    public void openURL(String url) {
        // Failures such as no activity handling the URI are caught and logged, so the bridge call
        // does not throw.
        try {
            Intent openURLIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            openURLIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContexts.host().startActivity(openURLIntent);
        } catch (Exception e) {
            TLog.e(CLASSNAME, "openUrl failed, ex=", e);
        }
    }

    /**
     * 上报日志
     * @param data
     */
    @HippyMethod(name = "reportLog")
    public void reportLog(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing certificate or sessionId defaults to an empty string; a payload without an
            // event object is dropped silently.
            String certificate = jsonObject.optString("certificate", "");
            String sessionId = jsonObject.optString("sessionId", "");
            JSONObject eventObj = jsonObject.optJSONObject("event");
            if (eventObj == null) return;
            // The extension may arrive as an object or a string: an object is serialised to JSON
            // text, and any other type leaves it empty.
            Object extObj = eventObj.opt("extension");
            String extension = "";
            if (extObj instanceof JSONObject) {
                extension = extObj.toString();
            } else if (extObj instanceof String) {
                extension = (String) extObj;
            }
            // optInt yields 0 when moduleId or clickId is absent or not numeric.
            int moduleId = eventObj.optInt("moduleId");
            int clickId = eventObj.optInt("clickId");

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("module_id", moduleId);
            jsonObj.put("click_id", clickId);
            jsonObj.put("content", "xiaoyue-sdk");
            jsonObj.put("extension", extension);
            // Formatted with the device's default time zone and locale at the moment of the call.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTime = sdf.format(new Date());
            jsonObj.put("date_time", currentTime); // 日期

            Session currentSession = Sessions.get(Sessions.CURRENT_SESSION);
            // Only an XYBaseSession forwards the record; any other session, or none, drops it
            // without logging.
            if (currentSession instanceof XYBaseSession) {
                XYBaseSession session = (XYBaseSession) currentSession;
                // openid fills both log_id and user_id; loginType 1 maps to user_type "1", and
                // every other value to "0".
                jsonObj.put("log_id", session.openid());
                jsonObj.put("user_id", session.openid());
                jsonObj.put("system_id", 1);
                jsonObj.put("user_type", session.loginType() == 1 ? "1" : "0");
                jsonObj.put("source_id", 1);
                jsonObj.put("game_id", session.gameId());
                jsonObj.put("level_id", 2);
                // start_time and end_time are both the current Unix time in seconds.
                jsonObj.put("start_time", System.currentTimeMillis() / 1000);
                jsonObj.put("end_time", System.currentTimeMillis() / 1000);
                jsonObj.put("client_ip", "");
                jsonObj.put("err_code", 0);
                jsonObj.put("err_msg", "");
                jsonObj.put("url", "");
                jsonObj.put("session_id", sessionId);

                JNIManager.reportEvent(certificate, jsonObj.toString());
            }
        } catch (JSONException e) {
            // Malformed JSON in data is logged and the event is dropped.
            TLog.e(CLASSNAME, "reportLog error,", e);
        }
    }

    /**
     * 通知原生查找并下载业务字体
     * @param fontArray
     */
    @HippyMethod(name = "setBizFont")
    public void setBizFont(final HippyArray fontArray, Promise promise) {
        Context context = AppContexts.host();
        // Without a host context the method returns before any font is processed.
        if (context == null) return;

        try {
            int fontCnt = fontArray.size();
            boolean success = true;
            // Every font is tried even after a failure. success turns false if any
            // findAndDownloadFont returns false, so the promise resolves true only when all
            // succeed, and also true for an empty array.
            for (int i = 0; i < fontCnt; i++) {
                HippyMap fontItem = fontArray.getMap(i);
                String fontName = fontItem.getString("name");
                String fontUrl = fontItem.getString("fontUrl");
                if (!Fonts.findAndDownloadFont(context, fontName, fontUrl)) success = false;
            }
            if (success) {
                promise.resolve(true);
            } else {
                promise.resolve(false);
            }
        } catch (Throwable e) {
            // Errors are logged and then rethrown, so the promise is not resolved on that path.
            TLog.e(CLASSNAME, "setBizFont error,", e);
            throw e;
        }
    }
}
