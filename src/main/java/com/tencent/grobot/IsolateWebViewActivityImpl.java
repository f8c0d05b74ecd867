/*
 * Drives a host activity that shows one URL in a WebViewComponent. getOpenIntent packs the URL,
 * orientation, title-bar flag and an optional background colour. onCreate unpacks them and
 * finishes at once when the URL is empty. Otherwise it stores the contexts, creates the
 * MultiProcessHelper instance, sets window flags and orientation, and loads the page. The
 * component reports a close click back through onCloseClicked, and onDestroy releases the
 * component and the helper.
 */
package com.tencent.grobot;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.api.IsolateWebViewActivity;
import com.tencent.grobot.api.proxy.ActivityProxyBase;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.system.MultiProcessHelper;
import com.tencent.up.nb.core.utils.TLog;

@Keep
public class IsolateWebViewActivityImpl extends ActivityProxyBase implements WebViewComponent.OnWebViewListener {
    private static final String TAG = "IsolateWebViewActivity";
    private static final String ARGS_URL = "args_url";
    private static final String ARGS_IS_LANDSCAPE = "args_landscape";
    private static final String ARGS_HAS_NAVIGATION_BAR = "args_has_navigation_bar";
    private static final String ARGS_WEB_BACKGROUND_COLOR = "args_web_background_color";
    private final FragmentActivity activity;
    private WebViewComponent webViewComponent;

    public IsolateWebViewActivityImpl(FragmentActivity sourceActivity) {
        activity = sourceActivity;
    }

    public static Intent getOpenIntent(Context context, String url, boolean isLandscape, boolean hasNavigationBar) {
        // Leaves the colour extra out, so onCreate passes null for it.
        return getOpenIntent(context, url, isLandscape, hasNavigationBar, null);
    }

    public static Intent getOpenIntent(Context context, String url, boolean isLandscape, boolean hasNavigationBar, Integer webviewBackgroundColor) {
        Intent intent = new Intent(context, IsolateWebViewActivity.class);
        intent.putExtra(ARGS_URL, url);
        intent.putExtra(ARGS_IS_LANDSCAPE, isLandscape);
        intent.putExtra(ARGS_HAS_NAVIGATION_BAR, hasNavigationBar);
        // The colour is stored only when given, so onCreate can use hasExtra to tell an absent
        // colour from a colour of 0.
        if (webviewBackgroundColor != null) {
            intent.putExtra(ARGS_WEB_BACKGROUND_COLOR, webviewBackgroundColor);
        }
        return intent;
    }

    private void setupOrientation(Intent intent) {
        // A missing extra means landscape.
        boolean isLandscape = intent.getBooleanExtra(ARGS_IS_LANDSCAPE, true);
        if (isLandscape) {
            // An orientation already fixed to landscape is kept; otherwise sensor landscape is
            // requested, and the portrait branch mirrors this.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    private void setupWindowProperties() {
        // Sets a translucent status bar from Lollipop and short-edge cutout layout from Android P,
        // then hides the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(layoutParams);
        }
        FuncUtils.hideVirtualNavigation(activity);
    }

    @Override
    public void onCloseClicked() {
        // Close clicks from the component finish the activity.
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.i(TAG, "create webview, classloader:" + activity.getClassLoader());

        Intent intent = activity.getIntent();
        String url = intent.getStringExtra(ARGS_URL);

        // A missing or empty URL finishes the activity before any contexts are stored or the
        // component is created.
        if (TextUtils.isEmpty(url)) {
            TLog.d(TAG, "onCreate no url");
            activity.finish();
            return;
        }

        // Slot 1 holds the application context and slot 0 the activity itself.
        AppContexts.put(1, activity.getApplicationContext());
        AppContexts.put(0, activity);
        // Made once the contexts are stored (it binds through host()); released in onDestroy.
        MultiProcessHelper.getInstance();

        setupWindowProperties();
        setupOrientation(intent);

        // The title bar is shown unless the intent turns it off.
        boolean showTitlebar = intent.getBooleanExtra(ARGS_HAS_NAVIGATION_BAR, true);
        // An intent carrying colour 0 yields Integer 0, while one without the extra yields null,
        // and the component receives that value as its colour.
        Integer wvColor = intent.hasExtra(ARGS_WEB_BACKGROUND_COLOR)
                ? Integer.valueOf(intent.getIntExtra(ARGS_WEB_BACKGROUND_COLOR, 0)) : null;
        webViewComponent = new WebViewComponent(activity, showTitlebar, wvColor, false);
        webViewComponent.setOnWebViewListener(this);

        // The component's root view becomes the content before the URL loads.
        activity.setContentView(webViewComponent.getRootView());
        webViewComponent.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        webViewComponent = null;
        // Pairs with the getInstance call in onCreate.
        MultiProcessHelper.destroyInstance();
    }

    @Override
    public void onWebViewCreated(WebViewComponent component) {
    }

    @Override
    public void onWebViewLoaded() {
    }
}
