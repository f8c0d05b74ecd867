/*
 * Decides once whether the X5_WEBVIEW class may be used. It also gives each non-main process its
 * own WebView data folder.
 */
package com.tencent.grobot.webview;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.tencent.grobot.api.common.Utils;
import com.tencent.up.nb.core.utils.TLog;

/**
 * Which web view the SDK's pages use. The X5 web view only when the session allows it (notbs 0)
 * and the game ships it; else Android's own.
 */
public final class WebViews {
    private static final String TAG = "WebViews";
    private static final String X5_WEBVIEW = "com.tencent.smtt.sdk.WebView";
    private static volatile boolean sSupportTbs = false;
    private static boolean sOtherProcessInited = false;

    private WebViews() {
    }

    public static void init(Context context, int tbsDisable) {
        boolean hasX5;
        try {
            Class.forName(X5_WEBVIEW);
            hasX5 = true;
        } catch (ClassNotFoundException e) {
            hasX5 = false;
        }
        // Both conditions are needed: tbsDisable 1 gives false even when the class is present.
        sSupportTbs = tbsDisable == 0 && hasX5;
        TLog.i(TAG, "init, tbs=" + sSupportTbs);
    }

    /**
     * A web view in a process other than the main one needs its own data folder (API 28+).
     */
    public static synchronized void initFromOtherProcess(Context context) {
        // Synchronized together with the flag, so the suffix is set at most once. The main process
        // keeps the default folder.
        if (sOtherProcessInited || Utils.isMainProcess(context)) {
            return;
        }
        sOtherProcessInited = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Must come before any WebView is created in this process, or the call throws
            // IllegalStateException. The pid makes the folder differ on every process start.
            WebView.setDataDirectorySuffix("grobot_" + android.os.Process.myPid());
        }
    }

    public static boolean supportTbs() {
        return sSupportTbs;
    }
}
