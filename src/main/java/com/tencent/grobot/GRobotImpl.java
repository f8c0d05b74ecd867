/*
 * Implements IGRobot by forwarding each call, with logging, to the business classes, JNIManager or
 * FFI. Both showNativeView overloads pass the session they get back to storeSessionParams, which
 * stores the game ID, OpenID and debug flag in GRobot's init params.
 */
package com.tencent.grobot;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.IGRobot;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.gcloud.GCloudBusiness;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.biz.xy.XYBusiness;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.system.FFI;
import com.tencent.up.nb.core.utils.TLog;

@Keep
public class GRobotImpl implements IGRobot {
    private static final String TAG = "GRobotImpl";

    private void storeSessionParams(XYBaseSession info) {
        // A null session, such as one from a show that opened nothing, leaves the stored params
        // unchanged.
        if (null == info) {
            return;
        }
        // debug is true only when the session's value is exactly 1; 0 or 2 both give false.
        GRobot.setSdkInitExParams(new GRobot.SdkInitExParams(
                info.gameId(),
                info.openid(),
                info.debug() == 1));
    }

    @Override
    public void OnSpeechToText(String text, int completeCode) {
        TLog.i(TAG, "OnSpeechToText: " + text + " " + completeCode);
        XYBusiness.onSpeechToText(text, completeCode);
    }

    @Override
    public void closeGCloudView() {
        TLog.i(TAG, "closeGCloudView");
        // Both close calls end the current session in the same way.
        SessionBusiness.closeCurrent();
    }

    @Override
    public void closeNativeView() {
        TLog.i(TAG, "closeNativeView");
        SessionBusiness.closeCurrent();
    }

    @Override
    public void init(String biz) {
        TLog.i(TAG, "init: " + biz);
        XYBusiness.preload(biz);
    }

    @Override
    public void initFFI() {
        FFI.init(null);
    }

    @Override
    public boolean isShowing() {
        return XYBusiness.isShowing();
    }

    @Override
    public long loadSo(String libName, int resId) {
        return JNIManager.loadSo(libName, resId);
    }

    @Override
    public void onGlobalCallback(int cmd, String jsonParam) {
        TLog.i(TAG, "onGlobalCallback: " + cmd + " " + jsonParam);
        // Null is turned into an empty string before it is passed to native code.
        jsonParam = jsonParam == null ? "" : jsonParam;
        JNIManager.globalCallback(cmd, jsonParam);
    }

    /**
     * 预取原生日志配置
     *
     * @param jsonConfig 原生日志配置, 可空
     */
    @Override
    public void prefetchLogConfig(@Nullable String jsonConfig) {
        // The config may be null and is passed through unchanged.
        FFI.prefetchConfig(jsonConfig);
    }

    /**
     * 原生日志输出
     *
     * @param level  日志等级
     * @param tag    日志标识
     * @param records 日志内容
     */
    @Override
    public void printLog(int level, @Nullable String tag, @NonNull String records) {
        FFI.log(level, tag, records);
    }

    @Override
    public void showNativeView(String biz) {
        TLog.i(TAG, "showNativeView: " + biz);
        storeSessionParams(
                XYBusiness.show(biz));
    }

    @Override
    public void showNativeView(int id, String biz) {
        TLog.i(TAG, "showNativeView: " + id + " " + biz);
        storeSessionParams(
                GCloudBusiness.show(id, biz));
    }
}
