package com.tencent.grobot.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What the engine can ask of GRobot; GRobot hands each call to the implementation.
 */
public interface IGRobot {
    void OnSpeechToText(String text, int completeCode);

    void closeGCloudView();

    void closeNativeView();

    void init(String biz);

    void initFFI();

    boolean isShowing();

    long loadSo(String libName, int resId);

    void onGlobalCallback(int cmd, String jsonParam);

    void prefetchLogConfig(@Nullable String jsonConfig);

    void printLog(int level, @Nullable String tag, @NonNull String records);

    void showNativeView(String biz);

    void showNativeView(int id, String biz);
}
