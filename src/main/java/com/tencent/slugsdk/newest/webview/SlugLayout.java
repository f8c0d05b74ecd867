/*
 * Builds the root RelativeLayout for a full-screen web view in an Activity and keeps notch data
 * for sizing it. The constructor colours the layout, asks for immersive full-screen system UI and,
 * when SlugNotchScreen reports a notch, stores its height and lets the window draw into the cutout
 * area. getLayoutParams turns that height into margins on the two edges the notch can sit on.
 * addViewForLayoutParams applies them to an added view, and setLayoutToContentView installs the
 * layout in the Activity. Errors are logged, not thrown.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;

import java.lang.reflect.Field;

public class SlugLayout {
    private static final String TAG = "SlugLayout";
    private static final String LAYOUT_INDISPLAYCUTOUTMODE = "layoutInDisplayCutoutMode";

    private static final String MANUFACTURER_HUAWEI = "huawei";
    private static final String HW_NOTCHSIZEUTIL = "com.huawei.android.util.HwNotchSizeUtil";
    private static final String METHOD_HASNOTCHINSCREEN = "hasNotchInScreen";
    private static final String METHOD_GETNOTCHSIZE = "getNotchSize";

    private static final String MANUFACTURER_OPPO = "oppo";
    private static final String OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";
    private static final String METHOD_ISFEATURESUPPORT = "isFeatureSupport";

    private static final String MANUFACTURER_XIAOMI = "Xiaomi";
    private static final String RO_MIUI_NOTCH = "ro.miui.notch";
    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String METHOD_GETINT = "getInt";

    private static final String MANUFACTURER_VIVO = "vivo";
    private static final String VIVO_FTFEATURE = "android.util.FtFeature";
    private static final int VIVO_NOTCH = 0x00000020;

    private Activity act;
    private RelativeLayout layout;
    private boolean notchScreen;
    /**
     * Stays 0 when no notch is detected.
     */
    private int notchHeight;

    public SlugLayout(Activity a) {
        try {
            this.act = a;
            initLayout();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void initLayout() {
        try {
            this.layout = new RelativeLayout(act);
            this.layout.setBackgroundColor(SlugConfig.getInstance().getBackgroundColor());
            try {
                SlugLog.i(TAG, "start setSystemUiVisibility");
                // Has its own try, so a failure here still lets notch detection run.
                act.getWindow().getDecorView().setSystemUiVisibility(
                    // 隐藏下方的home back之类的图标
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    // Use this flag to hide the status bar.
                    // This flag can be controlled in your app through the WindowManager.LayoutParams#FLAG_FULLSCREEN bit
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    // 布局位于状态栏下方
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }

            // The assignment inside the condition stores the detection result in the field.
            if (notchScreen = SlugNotchScreen.isNotchScreen(act)) {
                notchHeight = SlugNotchScreen.getNotchHeight(act);
                /* 适配刘海屏 */
                try {
                    Window win = act.getWindow();
                    WindowManager.LayoutParams params = win.getAttributes();
                    // Read by reflection, so when the platform lacks this field the lookup throws,
                    // the error is logged, and the window is left unchanged.
                    Field field = WindowManager.LayoutParams.class.getDeclaredField("layoutInDisplayCutoutMode");
                    // 1 = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    field.setInt(params, 1);
                    win.setAttributes(params);
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /** 添加WEBVIEW */
    public void addViewForLayoutParams(View v) {
        try {
            // Margins are computed when the view is added, from the orientation at that moment.
            this.layout.addView(v, getLayoutParams());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /** 为web添加一个LayoutParams，防止和刘海屏重叠(setSystemUiVisibility会和窗口重叠) */
    public RelativeLayout.LayoutParams getLayoutParams() {
        try {
            int margin = notchHeight;
            // If a notch is reported but its height is not (0 or less), a fixed margin of 90 px is
            // used instead.
            if (notchScreen && margin <= 0) {
                margin = 90;
            }
            // The full-screen setting overrides any notch margin.
            if (SlugConfig.getInstance().isLayoutFullScreen) {
                margin = 0;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
            Configuration c = act.getResources().getConfiguration();
            // A notch height of 80 in portrait gives top and bottom margins of 80; in landscape
            // the same 80 goes to the left and right.
            if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.leftMargin = margin;
                params.rightMargin = margin;
            }
            else {
                params.topMargin = margin;
                params.bottomMargin = margin;
            }
            return params;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Returns null when building the parameters fails.
        return null;
    }

    public int getNotchHeight() {
        return this.notchHeight;
    }

    public ViewGroup getView() {
        return this.layout;
    }

    public boolean isNotchScreen() {
        return this.notchScreen;
    }

    /** 将布局设为Activity的内容视图 */
    public void setLayoutToContentView() {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The rules refer to the web view's id, so they position relative to that view.
            params.addRule(RelativeLayout.ALIGN_BOTTOM, SlugWebView.WEBVIEW_ID);
            params.addRule(RelativeLayout.ALIGN_RIGHT, SlugWebView.WEBVIEW_ID);
            // The Activity shows the layout built in the constructor, so this must follow
            // construction.
            this.act.setContentView(this.layout, params);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
