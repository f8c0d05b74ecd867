/*
 * Hippy native module that JS calls to close or exit the host screens, to query account, network,
 * device and notch state, to open further Hippy pages, to launch a WeChat mini program, to share
 * to QQ or WeChat, and to pass messages back to the game. init must run first: it stores the
 * Context, Activity, resources, package name and slide-in animation options that the other methods
 * read. Every method wraps its work in try/catch and logs failures. Promise methods never reject;
 * on failure they resolve with null or a fixed fallback.
 */
package com.tencent.slugsdk.module;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.slugsdk.ActivityManager;
import com.tencent.slugsdk.SlugHippyActivity;
import com.tencent.slugsdk.SlugWebAdapter;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugDevice;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNativeUtil;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugShare;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

@HippyNativeModule(name = SlugSDKModule.CLASSNAME)
public class SlugSDKModule extends HippyNativeModuleBase {
    static final String CLASSNAME = "SlugSDKModule";
    private final String TAG = CLASSNAME;
    /**
     * These fields are set only by init. Until init runs they stay null, so calls that use them
     * throw, and their catch blocks log the error.
     */
    private String packName;
    private Resources res;
    private Context actContext;
    private Activity activity;
    /**
     * This holds the enter animation applied by loadLocal and loadRemote when they start
     * SlugHippyActivity.
     */
    private ActivityOptions activityOptionsIn;

    public SlugSDKModule(HippyEngineContext context) {
        super(context);
    }

    public void init(Context context, Activity activity) {
        try {
            SlugLog.i(TAG, "start init SlugSDKModule");
            this.actContext = context;
            this.activity = activity;
            this.res = context.getResources();
            this.packName = context.getPackageName();
            // The animation is found by resource name in the context's package at runtime, and 0
            // means no exit animation. A failure here leaves activityOptionsIn null, and later
            // page launches then fail inside their own try blocks.
            this.activityOptionsIn = ActivityOptions.makeCustomAnimation(activity, res.getIdentifier("slugsdk_translate_in", "anim", packName), 0);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "close")
    public void close() {
        try {
            SlugLog.i(TAG, "start close");
            // Only the activity stored by init is finished, not the other open activities; exit
            // handles those.
            activity.finish();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "getAccountType")
    public void getAccountType(Promise promise) {
        try {
            SlugLog.i(TAG, "start getAccountType");
            int platForm = SlugConfig.getInstance().getLoginPlatformType();
            SlugLog.i(TAG, "getInstance:" + SlugConfig.getInstance());
            SlugLog.i(TAG, "platForm:" + platForm);
            // The platform int becomes a string, so for example 2 resolves as "2".
            promise.resolve(String.valueOf(platForm));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            // The promise resolves with null so that the JS promise still settles after an error.
            promise.resolve(null);
        }
    }

    @HippyMethod(name = "getNetworkType")
    public void getNetworkType(Promise promise) {
        try {
            SlugLog.i(TAG, "start getNetworkType");
            promise.resolve(SlugNetWork.getNetworkType(actContext));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            promise.resolve(null);
        }
    }

    @HippyMethod(name = "getDeviceInfo")
    public void getDeviceInfo(Promise promise) {
        try {
            SlugLog.i(TAG, "start getDeviceInfo");
            promise.resolve(SlugDevice.getDeviceInfo(activity));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            promise.resolve(null);
        }
    }

    @HippyMethod(name = "loadLocal")
    public void loadLocal(String vendorUrl, String indexUrl, HippyMap map, boolean useAnimate) {
        try {
            JSONObject jsonObject = new JSONObject();
            // A null map yields the extra "{}". Each entry is copied to the JSON as is.
            if (map != null) {
                for (Map.Entry<String, Object> item : map.entrySet()) {
                    jsonObject.put(item.getKey(), item.getValue());
                }
            }

            SlugLog.i(TAG, "start loadLocal vendorUrl:" + vendorUrl + ";indexUrl:" + indexUrl + "; map:" + jsonObject.toString() + "; useAnimate:" + useAnimate);
            // This check runs after the log line, so rejected calls still appear in the log.
            // Either URL being empty stops the launch without any result to JS.
            if (SlugUtil.strIsEmpty(vendorUrl) || SlugUtil.strIsEmpty(indexUrl)) {
                SlugLog.e(TAG, "vendorUrl or indexUrl is empty");
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("loadType", "local");
            intent.putExtra("vendorUrl", vendorUrl);
            intent.putExtra("indexUrl", indexUrl);
            intent.putExtra("map", jsonObject.toString());
            // loadType "local" tells SlugHippyActivity which load path to use for vendorUrl and
            // indexUrl.
            intent.setClass(activity, SlugHippyActivity.class);
            activity.startActivity(intent, activityOptionsIn.toBundle());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "loadRemote")
    public void loadRemote(String vendorUrl, String indexUrl, HippyMap map, boolean useAnimate) {
        try {
            // Unlike loadLocal, this logs the raw HippyMap, before any null replacement.
            SlugLog.i(TAG, "start loadRemote vendorUrl:" + vendorUrl + ";indexUrl:" + indexUrl + "; map:" + map + "; useAnimate:" + useAnimate);
            if (SlugUtil.strIsEmpty(vendorUrl) || SlugUtil.strIsEmpty(indexUrl)) {
                SlugLog.e(TAG, "vendorUrl or indexUrl is empty");
                return;
            }

            // Like loadLocal, the "map" extra holds JSON text. A null map is replaced by an empty one.
            if (null == map) map = new HippyMap();
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> item : map.entrySet()) {
                jsonObject.put(item.getKey(), item.getValue());
            }

            Intent intent = new Intent();
            // This matches the loadLocal intent except that loadType is "remote".
            intent.putExtra("loadType", "remote");
            intent.putExtra("vendorUrl", vendorUrl);
            intent.putExtra("indexUrl", indexUrl);
            intent.putExtra("map", jsonObject.toString());
            intent.setClass(activity, SlugHippyActivity.class);
            activity.startActivity(intent, activityOptionsIn.toBundle());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "openMiniProgram")
    public void openMiniProgram(String miniProgramId, String path) {
        try {
            SlugLog.i(TAG, "start openMiniProgram miniProgramId:" + miniProgramId + ";path:" + path);
            boolean wechatSchemeValid = SlugUtil.checkUrlScheme(activity, "weixin://");
            String appId = SlugConfig.getInstance().getWxAppId();
            if (!wechatSchemeValid || SlugUtil.strIsEmpty(appId) ||
                    SlugUtil.strIsEmpty(miniProgramId) || SlugUtil.strIsEmpty(path)) {
                SlugLog.e(TAG, "openMiniProgram failed 参数:" + wechatSchemeValid + "|" + appId + "|" + miniProgramId + "|" + path);
                return;
            }

            IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = miniProgramId; // 填小程序原始id
            req.path = path;            //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            //可选打开 开发版，体验版和正式版
            try {
                // miniprogramType is set by reflection. If that fails, the error is logged and the
                // request is still sent with the field left as it was.
                Class clzz = req.getClass();
                Field field = clzz.getDeclaredField("miniprogramType");
                field.set(req, 0);
            } catch (Exception e) {
                SlugLog.e(TAG, "miniprogramType error" + e.getMessage());
            }
            // Any outcome reported back by WeChat is not returned to JS.
            api.sendReq(req);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "hadInstalled")
    public void hadInstalled(String urlScheme, Promise promise) {
        try {
            SlugLog.i(TAG, "start hadInstalled urlScheme:" + urlScheme);
            // This resolves with checkUrlScheme's boolean, or with false if the check throws.
            promise.resolve(SlugUtil.checkUrlScheme(activity, urlScheme));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            promise.resolve(false);
        }
    }

    @HippyMethod(name = "isAndroid")
    public void isAndroid(Promise promise) {
        try {
            SlugLog.i(TAG, "start isAndroid");
            // Both paths resolve true, so JS always receives true from this module.
            promise.resolve(true);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            promise.resolve(true);
        }
    }

    @HippyMethod(name = "jsErrorHandler")
    public void jsErrorHandler(String exceptionHandler) {
        try {
            // The handler string is only logged at error level; nothing is returned to JS.
            SlugLog.e(TAG, "handleJsException exceptionHandler:" + exceptionHandler);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "isNotchScreen")
    public void isNotchScreen(Promise promise) {
        // The defaults are set before the try block, so a failure still resolves {notchScreen:
        // "0", notchHeight: 0}.
        HippyMap map = new HippyMap();
        int notchHeight = 0;
        boolean notchScreen = false;
        try {
            SlugLog.i(TAG, "start isNotchScreen");
            notchScreen = SlugNotchScreen.isNotchScreen(actContext);
            if (notchScreen) {
                // The height is queried only when a notch is detected; otherwise it stays 0.
                notchHeight = SlugNotchScreen.getNotchHeight(actContext);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // notchScreen is sent as the string "1" or "0", while notchHeight is sent as an int.
        map.pushString("notchScreen", notchScreen ? "1" : "0");
        map.pushInt("notchHeight", notchHeight);
        promise.resolve(map);
    }

    @HippyMethod(name = "exit")
    public void exit(boolean force) {
        try {
            SlugLog.i(TAG, "start exit:" + force);
            // Every activity tracked by ActivityManager is finished, whatever the value of force.
            ActivityManager.getInstance().finishAll();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "unitySendMessage")
    public void unitySendMessage(String gameObject, String methodName, String message) {
        try {
            SlugLog.i(TAG, "start unitySendMessage, gameObjectName:" + gameObject + "; methodName:" + methodName + ";message:" + message);
            // gameObject and methodName must be non-empty, but message may be empty or null.
            if (SlugUtil.strIsEmpty(gameObject) || SlugUtil.strIsEmpty(methodName)) return;

            // All activities are finished before the message is sent. If the send fails, the error
            // is logged by the inner catch, and the activities stay finished.
            exit(false);
            try {
                // SlugMainService hands it to Unity in the game's process.
                SlugUtil.sendToUnity(actContext, gameObject, methodName, message);
            } catch (Exception e) {
                SlugLog.e(TAG, "unitySendMessage: " + e);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "sendToGame")
    public void sendToGame(String message) {
        try {
            SlugLog.i(TAG, "start sendToGame, data:" + message);
            // An empty or null message returns before anything closes.
            if (SlugUtil.strIsEmpty(message)) return;

            // As in unitySendMessage, this exits first and then sends, so a failed send leaves the
            // screens closed.
            exit(false);
            try {
                // SlugMainService hands it to the engine over JNI in the game's process.
                SlugUtil.sendToJni(actContext, message);
            } catch (Exception e) {
                SlugLog.e(TAG, "unitySendMessage: " + e);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "sendToQQ")
    public void sendToQQ(int scene, String title, String desc, String url, String iconUrl) {
        try {
            SlugLog.i(TAG, "start sendToQQ scene:" + scene + "; title:" + title + "; desc:" + desc + "; url:" + url + "; imgUrl:" + iconUrl);
            // iconUrl is stored under the key "imgUrl". Under org.json, putting a null value
            // removes the key, so a null title, desc or url is absent from the data.
            JSONObject data = new JSONObject();
            data.put("scene", scene);
            data.put("title", title);
            data.put("desc", desc);
            data.put("url", url);
            data.put("imgUrl", iconUrl);
            // The share runs from the activity stored by init; no result is returned to JS.
            SlugShare.sendToQQ(data, activity);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyMethod(name = "sendToWeixinWithUrl")
    public void sendToWeixinWithUrl(int scene, String title, String desc, String url, String iconUrl) {
        try {
            SlugLog.i(TAG, "start sendToWeixinWithUrl scene:" + scene + "; title:" + title + "; desc:" + desc + "; url:" + url + "; imgUrl:" + iconUrl);
            // This builds the same JSON shape as sendToQQ, with the same keys, handed to the
            // WeChat share instead.
            JSONObject data = new JSONObject();
            data.put("scene", scene);
            data.put("title", title);
            data.put("desc", desc);
            data.put("url", url);
            data.put("imgUrl", iconUrl);
            SlugShare.sendToWeixin(data, activity);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
