package com.tencent.grobot.api;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.grobot.api.common.ApiLog;
import com.tencent.grobot.api.system.AppContexts;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The facade that the engine calls. Each call goes to the IGRobot implementation, which is
 * loaded by name, so this api package does not link against it.
 */
@Keep
public class GRobot {
    private static final String TAG = "GRobot";
    private static final String IMPL = "com.tencent.grobot.GRobotImpl";
    private static volatile IGRobot sImpl;
    private static volatile SdkInitExParams sInitExParams;
    private static final Map<String, String> sRemoteConfig = new ConcurrentHashMap<>();

    /**
     * Game and user of the session last opened, with its debug flag.
     */
    @Keep
    public static class SdkInitExParams {
        public final String gameId;
        public final String openId;
        public final boolean isDebugEnv;

        public SdkInitExParams(String gameId, String openId, boolean isDebugEnv) {
            this.gameId = gameId;
            this.openId = openId;
            this.isDebugEnv = isDebugEnv;
        }
    }

    private static IGRobot impl() {
        if (sImpl == null) {
            synchronized (GRobot.class) {
                if (sImpl == null) {
                    try {
                        sImpl = (IGRobot) Class.forName(IMPL).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("no " + IMPL, e);
                    }
                }
            }
        }
        return sImpl;
    }

    /**
     * The engine hands its activity over first; the application context is kept beside it.
     */
    public static void attach(@NonNull Activity activity) {
        AppContexts.put(1, activity.getApplicationContext());
        AppContexts.put(0, activity);
    }

    public static void setSdkInitExParams(SdkInitExParams params) {
        sInitExParams = params;
    }

    @Nullable
    public static SdkInitExParams getSdkInitExParams() {
        return sInitExParams;
    }

    /**
     * A value of the remote settings, "" when none was received.
     */
    @NonNull
    public static String getStringFromRemote(String key) {
        String value = sRemoteConfig.get(key);
        return value == null ? "" : value;
    }

    /**
     * Takes the remote settings received with the log config, in place of the former ones.
     */
    public static void updateRemoteConfig(@NonNull JSONObject config) {
        sRemoteConfig.clear();
        for (Iterator<String> it = config.keys(); it.hasNext(); ) {
            String key = it.next();
            sRemoteConfig.put(key, config.optString(key, ""));
        }
        ApiLog.i(TAG, "remote config: " + sRemoteConfig.keySet());
    }

    public static void OnSpeechToText(String text, int completeCode) {
        impl().OnSpeechToText(text, completeCode);
    }

    public static void closeGCloudView() {
        impl().closeGCloudView();
    }

    public static void closeNativeView() {
        impl().closeNativeView();
    }

    public static void init(String biz) {
        impl().init(biz);
    }

    public static void initFFI() {
        impl().initFFI();
    }

    public static boolean isShowing() {
        return impl().isShowing();
    }

    public static long loadSo(String libName, int resId) {
        return impl().loadSo(libName, resId);
    }

    public static void onGlobalCallback(int cmd, String jsonParam) {
        impl().onGlobalCallback(cmd, jsonParam);
    }

    public static void prefetchLogConfig(@Nullable String jsonConfig) {
        impl().prefetchLogConfig(jsonConfig);
    }

    public static void printLog(int level, @Nullable String tag, @NonNull String records) {
        impl().printLog(level, tag, records);
    }

    public static void showNativeView(String biz) {
        impl().showNativeView(biz);
    }

    public static void showNativeView(int id, String biz) {
        impl().showNativeView(id, biz);
    }
}
