/*
 * Bridge object registered in a WebView; its three annotated methods forward page requests to an
 * IWebViewController. getName supplies the name to register it under.
 */
package com.tencent.grobot.common;

import android.webkit.JavascriptInterface;

import com.tencent.grobot.api.system.Threads;

/**
 * The object the SDK's web pages reach as window.GalateaJsInterface: close the page, show or
 * hide its close button, run a script in it.
 */
public class GalateaJsInterface {
    private final IWebViewController controller;

    public GalateaJsInterface(IWebViewController controller) {
        this.controller = controller;
    }

    public static String getName() {
        return "GalateaJsInterface";
    }

    @JavascriptInterface
    public void closeWebView() {
        // JavascriptInterface methods are called on a WebView background thread, so each request
        // is posted to the main thread before it touches the view.
        Threads.mainThread().post(controller::closeWebView);
    }

    @JavascriptInterface
    public void showCloseIcon(boolean show) {
        Threads.mainThread().post(() -> controller.showCloseIcon(show));
    }

    @JavascriptInterface
    public void callJs(String script) {
        Threads.mainThread().post(() -> controller.callJs(script));
    }
}
