package com.tencent.slugsdk.minprogram;

import android.os.Bundle;
import android.view.View;

import com.tencent.slugsdk.SlugWebActivity;

/**
 * The mini-program screen (SlugWebAdapter opens urls whose host has no "." here): the in-game web screen, whose
 * page container gets id 2, where minprogram.VideoManager places the player that the page asks for through
 * SlugWebChromeClient.
 */
public class SlugMiniProgramActivity extends SlugWebActivity {
    private static final int WEBVIEW_ID = 1;
    private static final int CONTAINER_ID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View webView = findViewById(WEBVIEW_ID);
        if (webView != null && webView.getParent() instanceof View) {
            ((View) webView.getParent()).setId(CONTAINER_ID);
        }
    }
}
