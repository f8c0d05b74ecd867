package com.tencent.superplayer.api;

import android.content.Context;

/** Stand-in for the video player library's set-up: keeps the platform and registration that players use. */
public class SuperPlayerSDKMgr {
    static int platform;
    static TVideoPlatformInfo platformInfo;
    static ILogListener logListener;

    public interface ILogListener {
        int d(String tag, String msg);
        int i(String tag, String msg);
        int w(String tag, String msg);
        int e(String tag, String msg);
        int v(String tag, String msg);
    }

    public static void initSDK(Context context, int platform, String guid) {
        SuperPlayerSDKMgr.platform = platform;
    }

    /**
     * The listener is only stored, and this stub never logs through it.
     */
    public static void setOnLogListener(ILogListener l) {
        logListener = l;
    }

    public static void registerTVideoPlatformInfo(TVideoPlatformInfo info) {
        platformInfo = info;
    }
}
