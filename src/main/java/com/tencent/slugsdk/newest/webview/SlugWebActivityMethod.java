/*
 * Carries the body of a web-page activity's lifecycle callbacks, so a host activity forwards each
 * callback to the matching *Method call here. onCreateMethod must run first. It reads the page URL
 * from the intent, or from the saved bundle after the process is recreated, then builds the
 * layout, web view, loading view and back button, wires the two clients, loads the page and arms a
 * 60-second timeout. The other callbacks use the fields it sets and null-check them, so they do
 * nothing if creation stopped early. onDestroyMethod releases those objects and clears pending
 * handler messages.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugReport;
import com.tencent.slugsdk.util.SlugUtil;

public class SlugWebActivityMethod {
    private static final String TAG = "SlugWebActivityMethod";
    private static final String KEY_URL = "url";
    private static final String KEY_INGAMEORIENT = "ingameorient";
    // 超时时间
    private static final int TIMEOUT = 60000;
    /**
     * Holds the view hierarchy for the page. onConfigurationChangedMethod copies its layout params
     * onto the web view, and onDestroyMethod drops the reference.
     */
    private SlugLayout layout;
    private SlugWebView webView;
    private SlugWebChromeClient chromeClient;
    private BackButton backButton;
    private Activity webViewActivity;
    /**
     * URL being shown. onSaveInstanceStateMethod writes it back under KEY_URL so a recreated
     * activity can load it again.
     */
    private String homePage;
    /**
     * Set once in onCreateMethod from the layout. A configuration change resizes the web view only
     * when this is true.
     */
    private boolean notchScreen;
    //定义一个延时处理器
    private Handler handler;

    /**
     * Passing null as the token removes every pending runnable and message of the handler.
     * onDestroyMethod relies on this so the timeout check and back-button callbacks cannot fire
     * after the activity is torn down.
     */
    private void removeHandler(Handler _handler) {
        if(_handler != null) {
            try {
                _handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * Passes activity results to the chrome client. Does nothing if onCreateMethod returned before
     * creating it.
     */
    public void onActivityResultMethod(int requestCode, int resultCode, Intent data) {
        try {
            if (chromeClient != null) {
                chromeClient.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void onBackPressedMethod() {
        try {
            // Routes the hardware back key through the same callback as the on-screen button. Back
            // therefore steps through web history first, and only closes the activity when the
            // page cannot go back.
            if (backButton != null) {
                // 返回直接触发返回按钮的点击事件
                backButton.performClick();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void onConfigurationChangedMethod(Configuration newConfig) {
        try {
            // On notch screens the web view takes the layout's current params after a
            // configuration change. On other screens nothing is changed here.
            if (notchScreen && webView != null && layout != null) {
                // 控制webView普通容器的大小(间接控制webView的大小)
                webView.setLayoutParams(layout.getLayoutParams());
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Delegates to the web view, which adds the save-image menu only when the long-pressed element
     * is an image.
     */
    public void onCreateContextMenuMethod(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            if (webView != null) {
                webView.onCreateContextMenu(menu, v, menuInfo);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void onCreateMethod(final Intent parent, final Activity activity, Bundle savedInstanceState) {
        try {
            webViewActivity = activity;
            // The intent extra takes priority. The saved bundle is read only when the extra is
            // missing.
            homePage = parent.getStringExtra(KEY_URL);
            if (homePage == null && savedInstanceState != null) {
                // 前台内存不足，应用被回收时启动，savedInstanceState非空，可从savedInstanceState获取之前的url
                homePage = savedInstanceState.getString(KEY_URL);
            }

            // 没有url，无法加载网页
            if (homePage == null || "".equals(homePage)) {
                SlugLog.e(TAG, "homePage is null");
                SlugReport.reportInNewThread("homePage is null");
                activity.finish();
                return;
            }
            // 不支持file协议
            if (homePage.trim().toLowerCase().startsWith("file:")) {
                SlugLog.e(TAG, "不支持file协议，url:" + homePage);
                SlugReport.reportInNewThread("不支持file协议 url:" + homePage);
                activity.finish();
                return;
            }
            SlugLog.i(TAG, "homePage:" + homePage);

            // The layout is created before the web view because its notch flag and notch height
            // feed the resize logic and the chrome client.
            layout = new SlugLayout(activity);
            // 是否是刘海屏
            notchScreen = layout.isNotchScreen();

            // 创建视图
            webView = new SlugWebView(activity);
            // 设置webView默认背景
            webView.setBackgroundColor(SlugConfig.getInstance().getBackgroundColor());
            // LoadingView's start, cancel, isShowing, showErrorDialog and destroy are static
            // calls. They act on class-level state, not on this local, which is used only to host
            // the layout.
            final LoadingView loadingView = new LoadingView(activity);
            LoadingView.start();

            // 返回按钮
            backButton = new BackButton(activity, new BackButton.Callback() {
                @Override
                public void onClick(View v) {
                    try {
                        SlugLog.i(TAG, "start BackButton onClick");
                        // A local broadcast named onBackPressed goes out before each history step.
                        // Closing the activity sends none.
                        if (webView != null && webView.canGoBack()) {
                            SlugLog.i(TAG, "webView go back");
                            // webView存在，并且可以后退
                            SlugUtil.sendLocalBroadcast("onBackPressed", activity);
                            webView.goBack();
                        } else {
                            SlugLog.i(TAG, "webView close");
                            // webView不存在，或者不能后退
                            activity.finish();
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            // 将webView放入到布局中
            layout.addViewForLayoutParams(webView);
            // layout添加到loadingView中
            loadingView.addViewToGroup(layout);
            // 返回按钮对齐到webView的右下角
            RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Both rules find the web view by WEBVIEW_ID. The id set in SlugWebView's constructor
            // must stay unique inside this RelativeLayout, or the button anchors to another view.
            backButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, SlugWebView.WEBVIEW_ID);
            backButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, SlugWebView.WEBVIEW_ID);
            // 放入到RelativeLayout中
            layout.getView().addView(backButton, backButtonParams);
            // web页面设置为显示状态
            layout.setLayoutToContentView();

            // If setting the keep-screen-on flag fails, the error is only logged and the page
            // still loads.
            try {
                // 保持屏幕常亮
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                SlugLog.e(TAG, e.getMessage());
            }

            // 设置WebChromeClient解决一些功能性问题
            chromeClient = new SlugWebChromeClient(activity, layout, layout.getNotchHeight());
            // The chrome client gets the layout and its notch height. It is also the object that
            // onActivityResultMethod feeds and onDestroyMethod releases first.
            webView.setWebChromeClient(chromeClient);
            // 设置SlugWebViewClient 解决一些重定向问题
            webView.setWebViewClient(new SlugWebViewClient(activity));
            // 加载URL
            webView.loadUrl(homePage);

            // The handler is created on the thread running onCreate. Its single delayed task shows
            // the timeout dialog only if the loading view is still showing after TIMEOUT ms, that
            // is, if SlugWebViewClient.onPageFinished has not cancelled it within 60 seconds.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 加载超时提示（页面仍在加载时）
                    if (LoadingView.isShowing()) LoadingView.showErrorDialog("加载超时");
                }
            }, TIMEOUT);
        } catch (Exception e) {
            // Any failure while building the page is reported together with the URL, and the
            // activity is closed instead of being left half-built.
            SlugLog.e(TAG, e);
            SlugReport.reportInNewThread("acvitivy onCreate error ,message: " + e.getMessage() + ";url: " + homePage);
            activity.finish();
        }
    }

    public void onDestroyMethod() {
        try {
            // Release order is: chrome client, loading view, back button, web view, then handler
            // messages. The web view is detached from its parent before destroy() is called.
            if (chromeClient != null) chromeClient.release();
            chromeClient = null;
            // loading移除
            LoadingView.destroy();

            if (backButton != null && backButton.getParent() != null) {
                ((ViewGroup) backButton.getParent()).removeView(backButton);
                backButton = null;
                // Also clears the static BackButton.instance reference, which would otherwise
                // outlive this activity.
                BackButton.instance = null;
            }

            if (webView != null) {
                try {
                    if (webView.getParent() != null) {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                    }
                    webView.destroy();
                    webView = null;
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }

            if (handler != null) {
                removeHandler(handler);
            }
            // BackButton.backButtonHandler is static, so its pending messages are cleared here
            // along with this object's own handler.
            if (BackButton.backButtonHandler != null) {
                removeHandler(BackButton.backButtonHandler);
            }
            webViewActivity = null;
            layout = null;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void finishMethod() {

    }

    public void onRequestPermissionsResultMethod(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (webView != null) {
                webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void onRestartMethod() {

    }

    /**
     * Stores only the URL. onCreateMethod reads it back under the same KEY_URL when the intent
     * carries none.
     */
    public void onSaveInstanceStateMethod(Bundle outState) {
        if (outState != null) {
            try {
                SlugLog.d(TAG, "onSaveInstanceStateMethod start");
                // 前台内存不足，应用被回收后，可从该savedInstanceState中获取url等信息，可在onCreate中恢复
                outState.putString(KEY_URL, homePage);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    public void onStopMethod() {

    }

}
