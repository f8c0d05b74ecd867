/*
 * Opens SlugHippyActivity under Robolectric, takes the Hippy root view and its render manager,
 * then builds components by name and sends them UI functions the way the page's JS would. After
 * each step the main looper is idled, so work posted to the main thread has run before anything is
 * checked. The first test drives the web view through loading, going back, script evaluation and a
 * page event sent on to JS. The second moves the video player through detaching, full screen, the
 * activity's stop and restart, vid switches and release. openHippyPage must run first, because
 * create and call read root and render.
 */
package com.tencent.slugsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.uimanager.RenderManager;
import com.tencent.slugsdk.R;
import com.tencent.slugsdk.SlugHippyActivity;
import com.tencent.slugsdk.newest.webview.PageVideoTest;
import com.tencent.slugsdk.newest.webview.VideoPlayerView;
import com.tencent.slugsdk.util.SlugUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The components that SlugAPIProvider registers, made and driven as the Hippy page's JS would. */
@RunWith(RobolectricTestRunner.class)
public class HippyComponentsTest {
    /**
     * Set by openHippyPage and null until it runs.
     */
    private SlugHippyActivity activity;
    private HippyRootView root;
    private RenderManager render;

    private void openHippyPage() throws Exception {
        // no loadType: the page's bundles from the assets
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlugHippyActivity.class).putExtra("map", "{}");
        activity = Robolectric.buildActivity(SlugHippyActivity.class, intent).setup().get();
        // Idling here lets work the activity posts during setup finish, so the root view is in
        // place before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects the Hippy root view to be the first child of the content frame.
        root = (HippyRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The render manager is reached through the root's context, which must be a
        // HippyInstanceContext for this cast to hold.
        render = ((HippyInstanceContext) root.getContext()).getEngineContext().getRenderManager();
    }

    private View create(int id, String component, String... props) {
        HippyMap map = new HippyMap();
        for (int i = 0; i < props.length; i += 2) map.pushString(props[i], props[i + 1]);
        View v = render.createView(root.getInstanceId(), root.getInstanceId(), id, component, map);
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    /**
     * Every argument is pushed as a string. The promise is read only after the looper idles, so an
     * answer posted to the main thread is included; a null promise returns null for calls whose
     * answer isn't checked.
     */
    private Object call(int id, String function, Promise promise, String... args) {
        HippyArray params = new HippyArray();
        for (String a : args) params.pushString(a);
        render.dispatchUIFunction(id, function, params, promise);
        shadowOf(Looper.getMainLooper()).idle();
        return promise == null ? null : promise.getValue();
    }

    @Test
    public void webviewLoadsGoesBackRunsScriptsAndSendsPageEvents() throws Exception {
        openHippyPage();
        SlugSDKWebview view = (SlugSDKWebview) create(10, "SlugSDKWebview", "url", "https://community.slugweb.example/a");
        ShadowWebView web = shadowOf((android.webkit.WebView) view.getNewestWebView().getChildAt(0));
        assertEquals("https://community.slugweb.example/a", web.getLastLoadedUrl());
        call(10, "loadUrl", null, "https://community.slugweb.example/b");
        assertEquals("https://community.slugweb.example/b", web.getLastLoadedUrl());
        // canGoBack answers with the string "0", not a boolean, while the WebView has no history.
        assertEquals("0", call(10, "canGoBack", new Promise()));
        // Once the shadow reports history, goBack must reach WebView.goBack exactly once.
        web.setCanGoBack(true);
        call(10, "goBack", null);
        assertEquals(1, web.getGoBackInvocations());

        Promise answer = new Promise();
        // The script is run with a "javascript:" prefix. Its answer arrives only when the
        // WebView's callback fires, and it reaches the promise unchanged, JSON quotes included.
        call(10, "evaluateJavaScript", answer, "document.title");
        assertEquals("javascript:document.title", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Home\"");
        assertEquals("\"Home\"", answer.getValue());

        // PageVideoTest.prompt sends the page's bridge call through a JS prompt, and "true" means
        // it was handled. The event is then the first call recorded to JS, with its name at index
        // 2 and its payload map at index 3.
        assertEquals("true", PageVideoTest.prompt(activity, "hippyModule", "[\"pageShare\",{\"title\":\"t\"}]"));
        HippyArray event = ((HippyInstanceContext) root.getContext()).getEngineContext().getModuleManager().getJsCalls().get(0);
        assertEquals("pageShare", event.getString(2));
        assertEquals("t", ((HippyMap) event.get(3)).getString("title"));
        assertTrue(create(12, "SlugSDKImageView") instanceof SlugSDKImageView);
    }

    @Test
    public void videoPlaysItsVidSwitchesFollowsTheScreenAndIsReleased() throws Exception {
        PageVideoTest.videoConfig();
        openHippyPage();
        // The title prop holds literal backslash-u escapes; the check on the title view below
        // expects them decoded.
        SlugSDKVideo video = (SlugSDKVideo) create(11, "SlugSDKVideo", "vid", "vid01", "title", "\\u8d5b\\u4e8b");
        VideoPlayerView player = (VideoPlayerView) video.getChildAt(0);
        ViewGroup page = (ViewGroup) video.getParent();
        page.removeView(video); // scrolled out and back in: the same player, alone
        page.addView(video);
        assertEquals(1, video.getChildCount());
        View replay = player.getChildAt(0);
        replay.performClick(); // not on Wi-Fi: the user's go-ahead
        shadowOf(Looper.getMainLooper()).idle();
        View full = player.findViewById(R.id.slugsdkVideoFullScreenBtn);
        full.performClick();
        // In full screen the player is moved out of the component into the window's decor view, as
        // its second child.
        assertEquals(player, ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(1));
        assertEquals("赛事", ((android.widget.TextView) player.findViewById(R.id.slugsdkVideoTitle)).getText().toString());
        // A second click on the same button puts the player back into the video component.
        full.performClick();
        assertEquals(video, player.getParent());

        full.performClick();
        call(11, "switchVid", null, "vid02", "Next"); // a new vid brings the player back from full screen
        assertEquals(video, player.getParent());
        assertEquals("shd", ((android.widget.TextView) player.findViewById(R.id.slugsdkVideoDefinition)).getText().toString());

        // The local broadcasts "onStop" and "onRestart" stand for the activity's lifecycle: on
        // stop the replay view must show, and after restart it is hidden again.
        SlugUtil.sendLocalBroadcast("onStop", activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, replay.getVisibility());
        SlugUtil.sendLocalBroadcast("onRestart", activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, replay.getVisibility());

        // An empty vid is one that can't be opened, so the player is left without its start/pause
        // control.
        call(11, "switchVid", null, "", "none");
        assertNull("a vid that can't be opened: no controls", player.findViewById(R.id.slugsdkVideoStartPauseBtn));
        call(11, "releasePlayer", null); // no argument
        assertNull(player.getParent());
    }
}
