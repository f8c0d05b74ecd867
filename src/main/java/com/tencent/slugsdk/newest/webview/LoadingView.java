/*
 * Keeps one overlay per screen. The overlay is built hidden, laid over the page by addViewToGroup,
 * and toggled by the static start and cancel through the instance slot the constructor fills.
 * showErrorDialog hides it and shows a dialog whose button finishes the activity. destroy empties
 * the slot, dismisses the dialog and detaches the overlay. All of these touch views, so calls
 * belong on the UI thread.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.util.SlugLog;

/**
 * The web screen's loading overlay: a spinner over the page while it loads, and the error dialog when the
 * load fails. The statics act on the last one built; without one they do nothing.
 */
public class LoadingView {
    private static final String TAG = "LoadingView";
    /**
     * One slot for the whole process: a newer LoadingView replaces it, and the slot keeps its
     * activity referenced until destroy.
     */
    private static LoadingView instance;
    private Activity act;
    private FrameLayout overlay;
    private AlertDialog dialog;

    public LoadingView(Activity activity) {
        act = activity;
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x66000000);
        // 遮罩加载中的网页，不让点击穿透
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Stays hidden until start() is called.
        overlay.setVisibility(View.GONE);
        instance = this;
    }

    /** 遮罩放在布局中已有视图（网页）之上 */
    public void addViewToGroup(SlugLayout layout) {
        // Added as the last child, so it draws above the page; call this once the web view is in
        // the layout.
        layout.getView().addView(overlay, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void start() {
        if (instance != null) {
            instance.overlay.setVisibility(View.VISIBLE);
        }
    }

    public static void cancel() {
        if (instance != null) {
            instance.overlay.setVisibility(View.GONE);
        }
    }

    /** True while the page is still loading. */
    public static boolean isShowing() {
        return instance != null && instance.overlay.getVisibility() == View.VISIBLE;
    }

    /** Hides the spinner and tells the user the page failed (code or reason); "关闭" closes the screen. */
    public static void showErrorDialog(String code) {
        try {
            final LoadingView v = instance;
            // Returns when nothing is registered, the activity is finishing, or a dialog is
            // already up, so repeated errors show one dialog.
            if (v == null || v.act.isFinishing() || (v.dialog != null && v.dialog.isShowing())) {
                return;
            }
            SlugLog.e(TAG, "load error:" + code);
            cancel();
            v.dialog = new AlertDialog.Builder(v.act)
                    .setTitle("提示")
                    .setMessage("网页加载失败（" + code + "）")
                    .setCancelable(false)
                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            v.act.finish();
                        }
                    })
                    .show();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void destroy() {
        LoadingView v = instance;
        // The slot is emptied first, so the statics become no-ops even if the cleanup below
        // throws.
        instance = null;
        if (v == null) {
            return;
        }
        if (v.dialog != null) {
            v.dialog.dismiss();
        }
        if (v.overlay.getParent() != null) {
            ((ViewGroup) v.overlay.getParent()).removeView(v.overlay);
        }
        v.act = null;
    }
}
