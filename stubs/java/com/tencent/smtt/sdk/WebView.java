package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * Stand-in for the X5 browser core's web view: a frame holding Android's own android.webkit.WebView, to which
 * every call and callback is handed on (only the members that the program calls).
 */
public class WebView extends FrameLayout {
    /**
     * Each call lands on the system WebView, so in this stub pages always render in Android's own
     * engine, while the X5 class renders with the X5 core when that core is loaded.
     */
    private final android.webkit.WebView web;
    private WebSettings settings;

    public WebView(Context context) {
        super(context);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        if (settings == null) settings = new WebSettings(web.getSettings());
        return settings;
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public void loadUrl(String url) { web.loadUrl(url); }
    public String getUrl() { return web.getUrl(); }
    public boolean canGoBack() { return web.canGoBack(); }
    public void goBack() { web.goBack(); }
    public void reload() { web.reload(); }
    public void destroy() { web.destroy(); }
    public void removeJavascriptInterface(String name) { web.removeJavascriptInterface(name); }

    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        web.evaluateJavascript(script, callback == null ? null : callback::onReceiveValue);
    }

    public void setDownloadListener(final DownloadListener listener) {
        web.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult r = web.getHitTestResult();
        return r == null ? null : new HitTestResult(r.getType(), r.getExtra());
    }

    public void setWebViewClient(final WebViewClient client) {
        final WebView self = this;
        // Only these page events reach the client in this stub; Android callbacks not overridden
        // here, such as SSL errors, keep Android's default handling, while the X5 core passes them
        // to the client's own methods.
        web.setWebViewClient(client == null ? null : new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, android.webkit.WebResourceRequest r) {
                return client.shouldOverrideUrlLoading(self, r.getUrl().toString());
            }

            @Override
            public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
                client.onPageStarted(self, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView v, String url) {
                client.onPageFinished(self, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView v, int code, String description, String url) {
                client.onReceivedError(self, code, description, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView v, final android.webkit.WebResourceRequest r,
                                        final android.webkit.WebResourceError e) {
                client.onReceivedError(self, request(r), new WebResourceError() {
                    public int getErrorCode() { return e.getErrorCode(); }
                    public CharSequence getDescription() { return e.getDescription(); }
                });
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView v,
                                                                           android.webkit.WebResourceRequest r) {
                WebResourceResponse res = client.shouldInterceptRequest(self, request(r));
                return res == null ? null : new android.webkit.WebResourceResponse(res.getMimeType(), res.getEncoding(),
                        res.getStatusCode(), res.getReasonPhrase(), res.getResponseHeaders(), res.getData());
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        final WebView self = this;
        web.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public boolean onJsPrompt(android.webkit.WebView v, String url, String message, String defaultValue,
                                      final android.webkit.JsPromptResult result) {
                return client.onJsPrompt(self, url, message, defaultValue, new JsPromptResult() {
                    public void confirm(String value) { result.confirm(value); }
                    public void cancel() { result.cancel(); }
                });
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView v, android.webkit.ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                // The chooser parameters reach the client only as the intent they would start; the
                // X5 callback takes the parameters object itself.
                return client.onShowFileChooser(self, callback::onReceiveValue, params.createIntent());
            }

            @Override
            public void onShowCustomView(View view, final CustomViewCallback callback) {
                client.onShowCustomView(view, callback::onCustomViewHidden);
            }

            @Override
            public void onHideCustomView() {
                client.onHideCustomView();
            }
        });
    }

    private static WebResourceRequest request(final android.webkit.WebResourceRequest r) {
        return new WebResourceRequest() {
            public Uri getUrl() { return r.getUrl(); }
            public boolean isForMainFrame() { return r.isForMainFrame(); }
        };
    }

    public static class HitTestResult {
        public static final int UNKNOWN_TYPE = 0;
        public static final int IMAGE_TYPE = 5;
        public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
        private final int type;
        private final String extra;

        HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        public int getType() { return type; }
        public String getExtra() { return extra; }
    }
}
