package com.tencent.slugsdk.minprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

import com.tencent.slugsdk.SlugWebAdapter;
import com.tencent.slugsdk.newest.webview.PageVideoTest;
import com.tencent.slugsdk.newest.webview.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import engine.AndroidHost;
import engine.SlugCommands;

/** The engine opens a url whose host has no "." (a mini program): the mini-program screen and its player. */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramScreenTest {

    /** The engine opens the mini program "minigame", downloaded as SlugConfigService leaves it. */
    static SlugMiniProgramActivity open() throws Exception {
        // A plain activity acts as the game that initializes the SDK and opens the URL.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SlugWebAdapter.initSlugSDKConfig(game, "{\"qqShareId\":\"1101\",\"wxShareId\":\"wx01\",\"appkey\":\"k\","
                + "\"platform\":\"70201\",\"stdfrom\":\"v5000\"}", 1);
        // The page is written where SlugConfigService unpacks mini programs, so the screen finds
        // it without a download.
        File index = new File(MinProgramUtil.getLocalDir(game), "minigame/index.html");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), "<p>minigame</p>".getBytes(StandardCharsets.UTF_8));
        // The host "minigame" has no dot, so the URL goes to the mini-program screen. pump runs
        // the queued starts, and top returns the activity in front.
        SlugWebAdapter.openIngameCommunityByUrl(game, "https://minigame/index?from=game");
        AndroidHost.pump();
        return (SlugMiniProgramActivity) AndroidHost.top();
    }

    @Test
    public void opensTheDownloadedMiniProgramWithItsInitParams() throws Exception {
        SlugMiniProgramActivity a = open();
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) a.findViewById(1)).getChildAt(0);
        // The path index gains .html, and the query from=game is kept.
        assertEquals("https://minigame/index.html?from=game", shadowOf(web).getLastLoadedUrl());
        // Intercepting the loaded URL serves the local index.html bytes instead of the network.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web,
                SlugCommands.request(shadowOf(web).getLastLoadedUrl(), true));
        assertEquals("<p>minigame</p>", new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void opensTheMiniProgramAndPlacesItsPlayerInThePage() throws Exception {
        SlugMiniProgramActivity a = open();
        // The URL's query string reaches the screen as the openPageInitParams extra.
        assertEquals("from=game", a.getIntent().getStringExtra("openPageInitParams"));

        View page = a.findViewById(2);
        // The web view (id 1) sits inside view id 2, the page the player is placed against.
        assertEquals(a.findViewById(1).getParent(), page);
        assertEquals("true", PageVideoTest.prompt(a, "play", "[\"vid01\",\"HD\",10,20,160,90,false]"));
        VideoPlayerView v = PageVideoTest.player(a);
        int[] at = new int[2];
        page.getLocationOnScreen(at);
        float d = a.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        // The player lives in the decor view, so its left margin is the page's screen x plus 10
        // dp. For example, at density 2 with the page at x 0, the margin is 20.
        assertEquals((int) (10 * d) + at[0], lp.leftMargin);
        assertEquals((int) (90 * d), lp.height);

        // Back releases the player first and finishes the screen; the idle runs the posted
        // removal.
        a.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("back releases the player", null, PageVideoTest.player(a));
        assertTrue(a.isFinishing());
    }
}
