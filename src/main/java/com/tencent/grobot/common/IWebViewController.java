/*
 * Callback interface the holding view implements; GalateaJsInterface calls each method on the main
 * thread.
 */
package com.tencent.grobot.common;

/**
 * What a web page may ask of the view that holds it (GalateaJsInterface).
 */
public interface IWebViewController {
    void callJs(String script);

    void closeWebView();

    void showCloseIcon(boolean show);
}
