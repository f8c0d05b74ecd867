/*
 * Rewrites its launch intent before the parent web screen's setup runs: the incoming url's
 * authority becomes the appid, and the url extra is swapped for that appid's local page. After
 * setup, the web view's parent is renumbered as the page container.
 */
package com.tencent.slugsdk.minprogram;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.newest.webview.SlugWebView;
import com.tencent.slugsdk.util.SlugLog;

import java.io.File;

/**
 * The mini-program screen (SlugWebAdapter opens urls whose host has no "." here): the in-game web screen on the
 * downloaded mini program that the host names (its index.html, which SlugGetLocalSource serves from
 * MinProgramConfig's folder) with openPageInitParams as its query; one not downloaded closes the screen. Its page
 * container gets id 2, where minprogram.VideoManager places the player that the page asks for through
 * SlugWebChromeClient.
 */
public class SlugMiniProgramActivity extends SlugWebActivity {
    private static final String TAG = "SlugMiniProgramActivity";
    static final int CONTAINER_ID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String appid = Uri.parse(String.valueOf(getIntent().getStringExtra("url"))).getAuthority();
        boolean downloaded = new File(MinProgramUtil.getLocalDir(this), appid + "/index.html").isFile();
        SlugLog.i(TAG, "mini program " + appid + (downloaded ? "" : " not downloaded"));
        // For game1 with openPageInitParams a=1, this becomes the game1/index.html page with the
        // query a=1.
        getIntent().putExtra("url", downloaded
                ? "https://" + appid + "/index.html?" + getIntent().getStringExtra("openPageInitParams") : null);
        super.onCreate(savedInstanceState);
        // findViewById returns null when no view has that id, and the parent check skips a parent
        // that is not a View.
        View webView = findViewById(SlugWebView.WEBVIEW_ID);
        if (webView != null && webView.getParent() instanceof View) {
            ((View) webView.getParent()).setId(CONTAINER_ID);
        }
    }
}
