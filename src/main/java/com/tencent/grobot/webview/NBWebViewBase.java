/*
 * A WebView with JavaScript and DOM storage enabled, plus helpers to set its background and run
 * scripts.
 */
package com.tencent.grobot.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of the SDK's web pages (layouts embed_webview and tbs_webview): Android's own.
 */
public class NBWebViewBase extends WebView {

    public NBWebViewBase(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public NBWebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        setWebViewClient(new WebViewClient());
    }

    /**
     * A null color leaves the current background as it is.
     */
    public void bgColor(Integer color) {
        if (color != null) {
            setBackgroundColor(color);
        }
    }

    public void callJs(String script) {
        // Must be called on the UI thread, and the script's result is discarded.
        evaluateJavascript(script, null);
    }
}
