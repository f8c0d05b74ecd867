/*
 * Tests a web page playing a video over itself. The page's prompt calls go through the web chrome
 * client to a VideoPlayerView added to the activity's decor view. The helpers are public because
 * MiniProgramScreenTest reuses them. prompt stands in for the page's JavaScript, player finds the
 * current player, and videoConfig sets the video fields in the SlugConfig singleton that the
 * player reads. The one test walks the player through play, the user's go-ahead off Wi-Fi,
 * background and foreground, resize, reload, full screen and close.
 */
package com.tencent.slugsdk.newest.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.config.SlugConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A web page plays a video over itself through SlugWebChromeClient → VideoManager → VideoPlayerView. */
@RunWith(RobolectricTestRunner.class)
public class PageVideoTest {
    static final String PAGE = "https://community.slugweb.example/video";

    /** The page's prompt("slugsdk://" + method, args), as Android hands it to the chrome client; the answer. */
    public static String prompt(Activity a, String method, String args) {
        android.webkit.WebView w = (android.webkit.WebView) ((ViewGroup) a.findViewById(1)).getChildAt(0);
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(w).getWebChromeClient().onJsPrompt(w, PAGE, "slugsdk://" + method, args, result);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(result).wasCancelled() ? "cancelled" : result.getStringResult();
    }

    /**
     * Only the decor view's direct children are searched, since the player is added there above
     * the page; null means no player.
     */
    public static VideoPlayerView player(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof VideoPlayerView) return (VideoPlayerView) decor.getChildAt(i);
        }
        return null;
    }

    /**
     * Key, std form and platform set on the shared config before the player is created.
     */
    public static void videoConfig() {
        SlugConfig.getInstance().setVideoKey("appkey-1");
        SlugConfig.getInstance().setVideoStdForm("v5000");
        SlugConfig.getInstance().setVideoPlatForm(70201);
    }

    @Test
    public void playsPausesFollowsTheScreenAndCloses() throws Exception {
        videoConfig();
        // the go-ahead off Wi-Fi lasts for the process: forget one given in an earlier test
        java.lang.reflect.Field allowed = VideoPlayerView.class.getDeclaredField("allowAutoPlayInNoWifi");
        allowed.setAccessible(true);
        allowed.set(null, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlugWebActivity.class).putExtra("url", PAGE);
        ActivityController<SlugWebActivity> c = Robolectric.buildActivity(SlugWebActivity.class, intent).setup();
        SlugWebActivity a = c.get();
        // A known method answers true, while an unknown one cancels the prompt.
        assertEquals("true", prompt(a, "isSupport", "[]"));
        assertEquals("cancelled", prompt(a, "nothing", "[]"));
        // Play arguments: vid, label, then left 10, top 20, width 160 and height 90 in dp, which
        // are scaled by density below.
        assertEquals("true", prompt(a, "play", "[\"vid01\",\"Final\",10,20,160,90,false]"));
        VideoPlayerView v = player(a);
        float d = a.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        assertEquals((int) (160 * d), lp.width);
        assertEquals((int) (10 * d), lp.leftMargin);

        // not on Wi-Fi: the player waits for the user's go-ahead (the replay button)
        View replay = v.getChildAt(0);
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView definition = v.findViewById(R.id.slugsdkVideoDefinition);
        // After the go-ahead, the definition button shows shd, and its list holds a single choice.
        assertEquals("shd", definition.getText().toString());
        assertEquals(View.INVISIBLE, replay.getVisibility());
        definition.performClick();
        assertEquals(1, ((ListView) v.findViewById(R.id.slugsdkVideoDefinitionList)).getAdapter().getCount());

        // the app goes to the background while a new vid loads: it plays on the way back
        v.reload("vid02", "Next");
        // Pause then start, while the new vid loads, leaves the player wanting to play, so stop
        // pauses it and resume plays it again.
        v.pause();
        shadowOf(Looper.getMainLooper()).idle();
        v.start();
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("paused on stop", View.VISIBLE, replay.getVisibility());
        c.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, replay.getVisibility());

        // resize takes left, top, width and height in dp; 320 dp becomes 320 times density pixels.
        assertEquals("true", prompt(a, "resize", "[0,0,320,180]"));
        assertEquals((int) (320 * d), v.getLayoutParams().width);
        // a second play reloads the same player; a vid that can't be opened leaves the replay button
        assertEquals("true", prompt(a, "play", "[\"\",\"Next\",0,0,1,1,false]"));
        assertEquals(v, player(a));
        // With an empty vid, the start and pause button is missing and only the replay button
        // shows.
        assertNull(v.findViewById(R.id.slugsdkVideoStartPauseBtn));
        assertEquals(View.VISIBLE, replay.getVisibility());

        // a player closed in full screen gives the page back its orientation
        prompt(a, "play", "[\"vid03\",\"Third\",0,0,1,1,false]");
        // orienChanged 1 and the full-screen button put the player in full screen before finish
        // closes it.
        prompt(a, "orienChanged", "[1]");
        v.findViewById(R.id.slugsdkVideoFullScreenBtn).performClick();
        prompt(a, "finish", "[]");
        // Closing from full screen leaves the page's requested orientation at sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, a.getRequestedOrientation());

        // Destroying the activity removes the player from the decor view.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player(a));
    }
}
