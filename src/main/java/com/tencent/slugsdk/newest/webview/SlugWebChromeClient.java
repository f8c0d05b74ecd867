/*
 * Intercepts JavaScript prompt calls, file inputs and full-screen page video for the web screen.
 * onJsPrompt decodes a prefixed prompt into a method name and an argument array. callVideoManager
 * finds a matching public method by reflection on a manager built lazily. A file input waits in
 * fileCallback until the host activity passes its result to onActivityResult, and release answers
 * anything pending.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/**
 * The page's calls to the native side, file inputs and full-screen page video.
 * A page calls prompt("slugsdk://" + method, JSON array of arguments); the answer is the method's result:
 * "hippyModule" [eventName, params] hands an event to Hippy (hippyModule), the VideoManager methods
 * (play, resize, orienChanged, finish, stop, reStart, isSupport) drive the native player over the page.
 */
public class SlugWebChromeClient extends WebChromeClient {
    private static final String TAG = "SlugWebChromeClient";
    private static final String PROMPT_PREFIX = "slugsdk://";
    /**
     * Only these names reach reflection, so a page cannot call other public methods of the manager
     * by name.
     */
    private static final List<String> VIDEO_METHODS = Arrays.asList("play", "resize", "orienChanged", "finish", "stop", "reStart", "isSupport");
    // 文件选择请求码
    public static final int FILE_CHOOSER_REQUEST_CODE = 2018;
    private Activity activity;
    private SlugLayout layout;
    private int notchHeight;
    private ValueCallback<Uri[]> fileCallback;
    private View customView;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /** The player the page drives, built at its first call: the mini-program screen's own, else newest.webview.VideoManager. */
    private Object videoManager;
    /**
     * Public so the host can set it; while it is null, "hippyModule" prompts return false.
     */
    public HippyModuleCall hippyModule;

    public interface HippyModuleCall {
        void loadHippyModule(String eventName, JSONObject params);
    }

    public SlugWebChromeClient(Activity activity, SlugLayout layout, int notchHeight) {
        this.activity = activity;
        this.layout = layout;
        this.notchHeight = notchHeight;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Unprefixed prompts return false, so the web view shows its usual prompt dialog.
        if (message == null || !message.startsWith(PROMPT_PREFIX)) {
            return false;
        }
        try {
            String method = message.substring(PROMPT_PREFIX.length());
            JSONArray args = new JSONArray(defaultValue == null || defaultValue.isEmpty() ? "[]" : defaultValue);
            SlugLog.i(TAG, "prompt " + method + " " + args);
            Object ret;
            if ("hippyModule".equals(method)) {
                ret = hippyModule != null;
                if (hippyModule != null) {
                    // A missing first argument throws and cancels the prompt; a second argument
                    // that is not an object becomes {}.
                    hippyModule.loadHippyModule(args.getString(0), args.optJSONObject(1) != null ? args.optJSONObject(1) : new JSONObject());
                }
            } else if (VIDEO_METHODS.contains(method)) {
                ret = callVideoManager(method, args);
            } else {
                // An unknown name throws, and cancel makes the page's prompt call return null.
                throw new NoSuchMethodException(method);
            }
            // The page receives the result as text. A void method returns null from invoke, so the
            // page gets "null".
            result.confirm(String.valueOf(ret));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            result.cancel();
        }
        return true;
    }

    private Object callVideoManager(String method, JSONArray args) throws Exception {
        if (videoManager == null) {
            // Built on first use and kept until release. The mini-program screen gets its own
            // manager, and other screens get the one here that takes the notch height.
            videoManager = activity instanceof SlugMiniProgramActivity ? com.tencent.slugsdk.minprogram.VideoManager.getVideoManager(activity)
                    : VideoManager.getVideoManager(activity, notchHeight);
        }
        for (Method m : videoManager.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            // The first public, non-static method with the same name and argument count wins;
            // getMethods also lists inherited methods.
            if (!m.getName().equals(method) || types.length != args.length() || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // An int parameter takes getInt, which accepts "5" and truncates 5.7 to 5, and a
                // boolean takes getBoolean. Every other parameter gets a string, so a method with
                // another parameter type fails at invoke and the prompt is cancelled.
                values[i] = types[i] == int.class ? args.getInt(i) : types[i] == boolean.class ? args.getBoolean(i) : args.getString(i);
            }
            return m.invoke(videoManager, values);
        }
        throw new NoSuchMethodException(method + "/" + args.length());
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, Intent intent) {
        try {
            if (fileCallback != null) {
                // An earlier chooser that is still waiting is answered with null before being
                // replaced.
                fileCallback.onReceiveValue(null);
            }
            fileCallback = callback;
            // The result comes back through the activity's onActivityResult, which must forward it
            // here.
            activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
            return true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            // On failure the callback is dropped, and false reports the request as not handled.
            fileCallback = null;
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || fileCallback == null) {
            return;
        }
        // Only data.getData() is read, so at most one file reaches the page; a cancel or missing
        // data gives null.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        fileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        fileCallback = null;
    }

    /** 网页视频全屏：盖在布局之上 */
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Any earlier full-screen view is removed first, so at most one is attached.
        onHideCustomView();
        customView = view;
        customViewCallback = callback;
        layout.getView().addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        layout.getView().removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
    }

    public void release() {
        try {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            onHideCustomView();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // These references are cleared even if the cleanup above throws.
        hippyModule = null;
        videoManager = null;
        activity = null;
    }
}
