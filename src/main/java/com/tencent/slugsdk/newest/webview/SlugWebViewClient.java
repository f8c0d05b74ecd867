/*
 * Navigation callbacks for the page web view. On page start it shows the back button after a delay
 * and applies any ingameorient query parameter to the activity's orientation. On page finish it
 * hides the loading view, which also stops the activity's timeout dialog. Main-frame load errors
 * other than -999 open the loading view's error dialog. Below Android 6 the old callback handles
 * them, and from Android 6 the request-based one does. Every resource request is first offered to
 * SlugGetLocalSource, and in-page navigations to schemes other than http, https and about:blank
 * become intents that open other apps.
 */
package com.tencent.slugsdk.newest.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.tencent.slugsdk.cache.SlugGetLocalSource;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLEncoder;

public class SlugWebViewClient extends WebViewClient {
    private static final String TAG = "SlugWebViewClient";
    private static final String PREFIX_FILE = "file:";
    private static final String PREABOUTBLANK = "about:blank";
    private static final String PREHTTP = "http:";
    private static final String PREHTTPS = "https:";
    private static final String CATEGORY_BROWSABLE = "android.intent.category.BROWSABLE";
    private static final int ERRORCODE_999 = -999;
    /**
     * Must be the hosting Activity. onPageStarted casts it to change orientation, and
     * shouldOverrideUrlLoading starts activities from it.
     */
    private Context ctx;

    public SlugWebViewClient(Context context) {
        this.ctx = context;
    }

    /**
     * 网页加载完成的回调
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            // The activity's 60-second check shows its dialog only while the loading view is
            // showing, so cancelling it here also stops the timeout message.
            LoadingView.cancel();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 改方法会在加载界面开始时触发，可在这里进行一些加载UI的处理
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon){
        super.onPageStarted(view, url, favicon);
        try {
            SlugLog.i(TAG, "onPageStarted url:" + url);
            // Runs on every page start, including later navigations inside the web view, not only
            // the first load.
            BackButton.showDelayed();
            // 获取横竖屏参数
            String ingameOrient = Uri.parse(url).getQueryParameter("ingameorient");
            // getQueryParameter returns the decoded value, which is URL-encoded again before use.
            // For example, "?ingameorient=x%20y" gives "x y", which becomes "x+y". A missing
            // parameter becomes an empty string, so no orientation change happens.
            if (!SlugUtil.strIsEmpty(ingameOrient)) {
                ingameOrient = URLEncoder.encode(ingameOrient, "Utf-8");
            } else {
                ingameOrient = "";
            }
            if (SlugUtil.strNotEmpty(ingameOrient)) {
                SlugLog.i(TAG, "ingameorient:" + ingameOrient);
                // 有ingameorient参数，改变为ingameorient中的竖屏或者横屏
                SlugUtil.changeOrientation(ingameOrient, (Activity) ctx);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Android6.0以上将废弃该方法。使用onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)。
     * @param view
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        try {
            // From Android 6 errors are handled only by the request-based overload below. This one
            // returns early there so a failure does not open a second dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 新版本onReceivedError废弃了，抛弃此方法
                return;
            }
            // -999 is skipped here and in the newer overload alike. Any other code is shown as its
            // number; for example, -2 shows the text "-2".
            if(ERRORCODE_999 != errorCode) {
                // android6.0以下在此弹出错误提示框，排除-999
                LoadingView.showErrorDialog(String.valueOf(errorCode));
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Android5.0以下使用此方法截获URL，返回WebResourceResponse构造函数中的数据更新页面
     * @param view
     * @param uri
     * @return
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String uri) {
        try {
            // Whatever the local lookup returns is used as the response. A null result, or an
            // exception here, lets the web view fetch the resource normally.
            return SlugGetLocalSource.getFilterSourceResponse(uri, ctx);
        } catch (Exception e) {
            SlugLog.e(TAG, e.getMessage() + ";shouldInterceptRequest error");
        }
        return null;
    }

    /**
     * 拦截http到三方app的协议
     */
    @Override
    @SuppressLint("WrongConstant")
    @TargetApi(4)
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // 空URL不加载
            if (url == null || "".equals(url)) {
                return true;
            }
            String compUrl = url.trim().toLowerCase();

            if(compUrl.startsWith(PREFIX_FILE)) {
                //不支持file协议打开本地文件
                return true;
            }

            // Returning false lets only these prefixes load inside the web view. Anything else,
            // such as "tel:123", falls through to the intent path.
            if (compUrl.startsWith(PREHTTP) || compUrl.startsWith(PREHTTPS) || compUrl.startsWith(PREABOUTBLANK)) {
                //有http或者https或者about空白页，不拦截,由H5页面自主处理
                return false;
            }

            try {
                // 如果不是http、https协议的URL(有些链接为Intent协议，有些链接为小程序协议)，直接拉起APP
                final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // parseUri with URI_INTENT_SCHEME accepts both intent: URIs and plain scheme URIs.
                // Adding BROWSABLE and clearing the component and selector means normal resolution
                // only reaches activities that declare themselves browsable.
                intent.addCategory(CATEGORY_BROWSABLE);
                intent.setComponent(null);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                // 拉起APP
                ctx.startActivity(intent);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }

            // true is returned even when no app handles the URL, so the web view never tries to
            // load a non-web scheme itself.
            return true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * Android5.0以上使用此方法截获URL，返回WebResourceResponse构造函数中的数据更新页面
     * @param view
     * @param request
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            Uri uri = request.getUrl();
            // Same lookup as the string overload, keyed by the full request URL.
            return SlugGetLocalSource.getFilterSourceResponse(uri.toString(), ctx);
        } catch (Exception e) {
            SlugLog.e(TAG, e.getMessage() + ";shouldInterceptRequest error");
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        try {
            if (request.isForMainFrame()) {
                // If the error was not on the main page request, it may be for a resource
                // on the main page (img, js, css, etc) -- do not make a big deal of those.
                int errorCode = error.getErrorCode();
                if(ERRORCODE_999 != errorCode) {
                    LoadingView.showErrorDialog(String.valueOf(errorCode));
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
