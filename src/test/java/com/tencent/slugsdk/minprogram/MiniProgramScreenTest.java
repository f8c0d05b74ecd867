package com.tencent.slugsdk.minprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.slugsdk.SlugWebAdapter;
import com.tencent.slugsdk.newest.webview.PageVideoTest;
import com.tencent.slugsdk.newest.webview.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import engine.AndroidHost;

/** The engine opens a url whose host has no "." (a mini program): the mini-program screen and its player. */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramScreenTest {

    @Test
    public void opensTheMiniProgramAndPlacesItsPlayerInThePage() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SlugWebAdapter.initSlugSDKConfig(game, "{\"qqShareId\":\"1101\",\"wxShareId\":\"wx01\",\"appkey\":\"k\","
                + "\"platform\":\"70201\",\"stdfrom\":\"v5000\"}", 1);
        SlugWebAdapter.openIngameCommunityByUrl(game, "https://minigame/index?from=game");
        AndroidHost.pump();
        SlugMiniProgramActivity a = (SlugMiniProgramActivity) AndroidHost.top();
        String url = a.getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith("https://minigame/index?from=game"));
        assertEquals("from=game", a.getIntent().getStringExtra("openPageInitParams"));

        View page = a.findViewById(2);
        assertEquals(a.findViewById(1).getParent(), page);
        assertEquals("true", PageVideoTest.prompt(a, "play", "[\"vid01\",\"HD\",10,20,160,90,false]"));
        VideoPlayerView v = PageVideoTest.player(a);
        int[] at = new int[2];
        page.getLocationOnScreen(at);
        float d = a.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        assertEquals((int) (10 * d) + at[0], lp.leftMargin);
        assertEquals((int) (90 * d), lp.height);

        a.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("back releases the player", null, PageVideoTest.player(a));
        assertTrue(a.isFinishing());
    }
}
