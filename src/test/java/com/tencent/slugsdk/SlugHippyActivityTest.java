/*
 * Starts SlugHippyActivity under Robolectric with different intent extras and inspects the
 * HippyRootView placed as the first child of the content view. The checks cover which bundle it
 * loaded, its load parameters and background, calls into JS and lifecycle broadcasts. Remote
 * bundles and images come from SlugServers, a local HTTP fake. tearDown stops every loopback
 * server and resets the fake's state, so no test sees files served for another.
 */
package com.tencent.slugsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import engine.LoopbackServer;
import engine.SlugServers;

@RunWith(RobolectricTestRunner.class)
public class SlugHippyActivityTest {

    @After
    public void tearDown() {
        LoopbackServer.stopAll();
        SlugServers.reset();
    }

    static HippyRootView root(SlugHippyActivity activity) {
        // Idles the main looper first so that anything the activity posted during setup has run.
        // It returns null when the content view is still empty, which happens when the activity
        // closed before building an engine.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? null : (HippyRootView) content.getChildAt(0);
    }

    /** No loadType: the asset bundles; the page's map reaches JS; events, lifecycle broadcasts and back work. */
    @Test
    public void showsBundledPageSendsEventsAndLifecycle() throws Exception {
        List<String> lifecycle = new ArrayList<>();
        // Lifecycle events arrive as local broadcasts carrying a "lifecycle" extra. The expected
        // list begins at onStop, so nothing is recorded for creation or for onPause.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lifecycle.add(intent.getStringExtra("lifecycle"));
            }
        }, new IntentFilter("broadcast.local.action"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlugHippyActivity.class)
                .putExtra("map", "{\"url\":\"https://community.example/home\",\"pageBackgroundColor\":\"#FF102030\"}");
        ActivityController<SlugHippyActivity> controller = Robolectric.buildActivity(SlugHippyActivity.class, intent).setup();
        SlugHippyActivity activity = controller.get();
        HippyRootView root = root(activity);
        assertNotNull(root);
        // Without a loadType, the bundle comes from assets and registers the SlugSDK component,
        // which is also the componentName in the load params.
        assertTrue(root.getBundle().contains("regist('SlugSDK'"));
        HippyMap params = root.getLoadParams().jsParams;
        assertEquals("SlugSDK", root.getLoadParams().componentName);
        assertEquals("https://community.example/home", params.getString("url"));
        assertEquals(0xFF102030, ((ColorDrawable) root.getBackground()).getColor());

        // loadHippyModule reaches JS as receiveNativeEvent, with the event name at index 2 and the
        // data map at index 3; the int 7 arrives as the string "7".
        activity.loadHippyModule("pageShow", new JSONObject().put("id", 7));
        HippyArray call = ((HippyInstanceContext) root.getContext()).getEngineContext().getModuleManager().getJsCalls().get(0);
        assertEquals("receiveNativeEvent", call.getString(1));
        assertEquals("pageShow", call.getString(2));
        assertEquals("7", ((HippyMap) call.get(3)).getString("id"));

        // Stop adds onStop and restart adds onRestart; the back press adds onBackPressed and
        // finishes the activity, and destroy adds onDestroy once the looper is idled.
        controller.pause().stop().restart();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onStop, onRestart, onBackPressed, onDestroy]", lifecycle.toString());

        // no vendor url: it closes before the engine is made, and its destroy runs through all the same
        ActivityController<SlugHippyActivity> early = Robolectric.buildActivity(SlugHippyActivity.class,
                new Intent(intent).putExtra("loadType", "local").putExtra("vendorUrl", "")).setup();
        // The activity finishes during setup because vendorUrl is empty with loadType local;
        // destroying it still broadcasts a second onDestroy.
        assertTrue(early.get().isFinishing());
        early.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onStop, onRestart, onBackPressed, onDestroy, onDestroy]", lifecycle.toString());
    }

    /** An image component gets its picture through the screen's image adapter (SlugImageLoader, Glide). */
    @Test
    public void imageComponentLoadsThroughGlide() throws Exception {
        // From here on, FILES entries are served under CONFIG_HOST.
        SlugServers.start();
        SlugServers.FILES.put("/img/a.png", android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAEElEQVR4nGP4z8AARww4OQD1MQv1NXv7ggAAAABJRU5ErkJggg==", 0));
        SlugHippyActivity activity = Robolectric.buildActivity(SlugHippyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SlugHippyActivity.class)).setup().get();
        HippyRootView root = root(activity);
        HippyMap props = new HippyMap();
        props.pushString("src", SlugServers.CONFIG_HOST + "/img/a.png");
        // createView builds the view registered as SlugSDKImageView with id 5 under the root
        // instance, and its src prop points at the served image.
        android.widget.ImageView image = (android.widget.ImageView) ((HippyInstanceContext) root.getContext()).getEngineContext()
                .getRenderManager().createView(root.getInstanceId(), root.getInstanceId(), 5, "SlugSDKImageView", props);
        // Glide loads off the main thread, so this sleeps and idles up to 200 × 25 ms = 5 s until
        // a drawable is set.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A width of 4 is expected from the served image, so a drawable of any other size fails
        // the test.
        assertEquals(4, image.getDrawable().getIntrinsicWidth());
    }

    /** Remote bundles are downloaded and loaded; a bundle that can't be had shows the toast and closes. */
    @Test
    public void loadsRemoteBundlesOrClosesWithToast() throws Exception {
        SlugServers.start();
        SlugServers.FILES.put("/r/vendor.js", "vendor();".getBytes());
        SlugServers.FILES.put("/r/index.js", "index();".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlugHippyActivity.class)
                .putExtra("loadType", "remote").putExtra("vendorUrl", SlugServers.CONFIG_HOST + "/r/vendor.js")
                .putExtra("indexUrl", SlugServers.CONFIG_HOST + "/r/index.js").putExtra("map", "{}");
        SlugHippyActivity activity = Robolectric.buildActivity(SlugHippyActivity.class, intent).setup().get();
        // With loadType remote, both scripts are fetched and the root gets the index script's text
        // as its bundle.
        assertEquals("index();", root(activity).getBundle());

        // Reuses the intent with an index URL the server does not hold.
        intent.putExtra("indexUrl", SlugServers.CONFIG_HOST + "/r/missing.js");
        ActivityController<SlugHippyActivity> failing = Robolectric.buildActivity(SlugHippyActivity.class, intent).setup();
        // Idling lets the failed download be handled; the activity must then be finishing and
        // showing the expected toast text.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failing.get().isFinishing());
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        failing.destroy();
    }
}
