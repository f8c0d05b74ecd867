/*
 * Hosts an in-game web page. onCreate validates the launch URL, stores login details and
 * orientation in SlugConfig, and hands everything else to the SlugWebActivityMethod helper it
 * creates. Each callback logs, some send their name as a local broadcast, and then the call is
 * forwarded to the helper inside try/catch. A null helper (after onDestroy, or when creation
 * failed) therefore only produces a log line. The URL's "ingameorient" query parameter, when
 * present, overrides the configured default orientation.
 */
package com.tencent.slugsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.newest.webview.SlugWebActivityMethod;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

public class SlugWebActivity extends Activity {
    private static final String TAG = "SlugWebActivity";
    private SlugWebActivityMethod slugWebActivityMethod;

    /**
     * On API 28 and later, a process whose name contains "slugsdk_ingame_webview" gets its own
     * WebView data directory suffix. setDataDirectorySuffix must run before any WebView exists in
     * the process, which is why onCreate calls it before handing off to the helper.
     */
    @TargetApi(28)
    private void setWebviewDataDirectory() {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                if (Application.getProcessName().contains("slugsdk_ingame_webview")) {
                    try {
                        WebView.setDataDirectorySuffix("slugsdk_ingame_webview");
                        SlugLog.i(TAG, "setDataDirectorySuffix");
                    } catch (Exception e) {
                        SlugLog.e(TAG, e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void finish() {
        // The activity is finished first; the helper's cleanup runs afterwards, and its exceptions
        // are only logged.
        super.finish();
        try {
            SlugLog.i(TAG, "finish fn");
            slugWebActivityMethod.finishMethod();
        } catch (Exception e) {
            SlugLog.e(TAG, "finish error " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            SlugLog.i(TAG, "onActivityResult fn");
            // Request codes and results are handled entirely by the helper.
            slugWebActivityMethod.onActivityResultMethod(requestCode, resultCode, intent);
        } catch (Exception e) {
            SlugLog.e(TAG, "onActivityResult error " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        try {
            SlugLog.i(TAG, "onBackPressed fn");
            SlugUtil.sendLocalBroadcast("onBackPressed", this);
            slugWebActivityMethod.onBackPressedMethod();
        } catch (Exception e) {
            SlugLog.e(TAG, "onBackPressed error " + e.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            SlugLog.i(TAG, "onConfigurationChanged fn");
            slugWebActivityMethod.onConfigurationChangedMethod(newConfig);
        } catch (Exception e) {
            SlugLog.e(TAG, "onConfigurationChanged error " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SlugLog.i(TAG, "onCreate fn");
            // The helper is created before the intent checks, so the finish calls below can
            // already forward to it.
            slugWebActivityMethod = new SlugWebActivityMethod();
            Intent intent = getIntent();
            if (intent == null) {
                SlugLog.e(TAG, "onCreate: intent is null");
                finish();
                return;
            }
            String url = intent.getStringExtra("url");
            // When the extra is missing, this falls back to a "url" kept in the saved state, as
            // happens when the activity is recreated.
            if (url == null && savedInstanceState != null) {
                url = savedInstanceState.getString("url");
            }
            if (SlugUtil.strIsEmpty(url)) {
                SlugLog.e(TAG, "url is null");
                finish();
                return;
            }
            SlugConfig.getInstance().setOpenId(intent.getStringExtra("openid"));
            SlugConfig.getInstance().setLoginPlatformType(intent.getIntExtra("platform", 0));
            Uri uri = Uri.parse(url);
            String orientation = uri.getQueryParameter("ingameorient");
            if (SlugUtil.strNotEmpty(orientation)) {
                // For example, "?ingameorient=1" sets the default orientation to 1. A non-numeric
                // value makes parseInt throw, and the catch below finishes the activity.
                SlugConfig.getInstance().setDefaultOrientation(Integer.parseInt(orientation));
            }

            //该有的配置
            SlugUtil.changeOrientation("" + SlugConfig.getInstance().getDefaultOrientation(), this);
            //设置webview缓存不共享
            setWebviewDataDirectory();
            // The helper gets the intent, the activity and the saved state only after orientation
            // and the WebView data directory are set.
            slugWebActivityMethod.onCreateMethod(intent, this, savedInstanceState);

        } catch (Exception e) {
            SlugLog.e(TAG, "onCreate:" + e.getMessage());
            finish();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            SlugLog.i(TAG, "onCreateContextMenu fn");
            slugWebActivityMethod.onCreateContextMenuMethod(menu, v, menuInfo);
        } catch (Exception e) {
            SlugLog.e(TAG, "onCreateContextMenu error " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            SlugLog.i(TAG, "onDestroy fn");
            // Order: broadcast, helper cleanup, drop the helper reference, tell the game "close",
            // and finally super.onDestroy, which runs even if a step above throws.
            SlugUtil.sendLocalBroadcast("onDestroy", this);
            slugWebActivityMethod.onDestroyMethod();
            slugWebActivityMethod = null;
            SlugUtil.callGame(this, "close");
        } catch (Exception e) {
            SlugLog.e(TAG, "onDestroy error " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            SlugLog.i(TAG, "onRequestPermissionsResult fn");
            // Permission results are forwarded unchanged; this class takes no action on them
            // itself.
            slugWebActivityMethod.onRequestPermissionsResultMethod(requestCode, permissions, grantResults);
        } catch (Exception e) {
            SlugLog.e(TAG, "onRequestPermissionsResult error " + e.getMessage());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            SlugLog.i(TAG, "onRestart fn");
            SlugUtil.sendLocalBroadcast("onRestart", this);
            slugWebActivityMethod.onRestartMethod();
        } catch (Exception e) {
            SlugLog.e(TAG, "onRestart error " + e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            SlugLog.i(TAG, "onSaveInstanceState fn");
            // super and the helper both get the bundle only when it is non-null; a null bundle is
            // just logged.
            if (savedInstanceState != null) {
                super.onSaveInstanceState(savedInstanceState);
                slugWebActivityMethod.onSaveInstanceStateMethod(savedInstanceState);
            } else {
                SlugLog.e(TAG, "onSaveInstanceState error savedInstanceState is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, "onSaveInstanceState error " + e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        // The framework stop runs before the broadcast and the helper's stop.
        super.onStop();
        try {
            SlugLog.i(TAG, "onStop fn");
            SlugUtil.sendLocalBroadcast("onStop", this);
            slugWebActivityMethod.onStopMethod();
        } catch (Exception e) {
            SlugLog.e(TAG, "onStop error " + e.getMessage());
        }
    }
}
