/*
 * Drives SlugSDKModule the way JavaScript would, through the module manager of the Hippy engine
 * that SlugHippyActivity builds. Each native call is checked by its result or side effect: a
 * promise value, a started activity, or a queued service intent. The share calls need the target
 * app installed, which install fakes in the shadow package manager. The share ids come from the
 * config loaded first. A second test calls DebugModule directly, since the screen's engine does
 * not register it.
 */
package com.tencent.slugsdk.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.HippyModuleManager;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.slugsdk.SlugHippyActivity;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugMainService;
import com.tencent.slugsdk.debug.DebugActivity;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlugSDKModuleTest {

    /**
     * Packs the values, in order, into the HippyArray a native method receives as its arguments.
     */
    static HippyArray args(Object... values) {
        HippyArray a = new HippyArray();
        for (Object v : values) {
            a.pushObject(v);
        }
        return a;
    }

    /**
     * Registers a package with the shadow package manager, so the share code finds Weixin or QQ
     * installed.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** JS calls on the Hippy screen's engine reach every kind of SlugSDKModule method. */
    @Test
    public void jsCallsReachTheModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Share ids for the Weixin and QQ calls below; the QQ intent carries 1101 and the Weixin
        // one wx01.
        SlugConfig.getInstance().loadParam("{\"qqShareId\":\"1101\",\"wxShareId\":\"wx01\"}");
        SlugHippyActivity activity = Robolectric.buildActivity(SlugHippyActivity.class,
                new Intent(app, SlugHippyActivity.class)).setup().get();
        // Lets the activity finish building its Hippy engine and root view before the engine is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The root view's context is a HippyInstanceContext, which leads to the engine and its
        // module manager.
        HippyEngineContext engine = ((HippyInstanceContext) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0).getContext()).getEngineContext();
        HippyModuleManager modules = engine.getModuleManager();
        // The module manager here has no DebugModule, which is why the second test constructs one
        // directly.
        assertFalse(modules.getNativeModuleNames().contains("DebugModule"));

        Promise network = new Promise();
        modules.callNativeMethod("SlugSDKModule", "getNetworkType", args(), network);
        // The test expects MOBILE as the network type under Robolectric.
        assertEquals("MOBILE", network.getValue());
        Promise notch = new Promise();
        modules.callNativeMethod("SlugSDKModule", "isNotchScreen", args(), notch);
        assertEquals("0", ((HippyMap) notch.getValue()).getString("notchScreen"));

        HippyMap map = new HippyMap();
        map.pushString("url", "https://community.example/a");
        // loadRemote's arguments are two script URLs, a map and a flag. The test expects an
        // activity with loadType "remote" and the map serialized to JSON.
        modules.callNativeMethod("SlugSDKModule", "loadRemote", args("https://h.example/v.js", "https://h.example/i.js", map, true), null);
        Intent remote = shadowOf(app).getNextStartedActivity();
        assertEquals("remote", remote.getStringExtra("loadType"));
        assertEquals("https://community.example/a", new JSONObject(remote.getStringExtra("map")).getString("url"));

        install("com.tencent.mm");
        // Scene argument 1 is expected to become the timeline scene, and the page URL the shared
        // content.
        modules.callNativeMethod("SlugSDKModule", "sendToWeixinWithUrl", args(1, "T", "D", "https://community.example/s", null), null);
        Intent wx = null;
        // The Weixin intent starts asynchronously, so this polls up to 100 times at 20 ms, idling
        // the main looper each time.
        for (int i = 0; i < 100 && wx == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            wx = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("com.tencent.mm", wx.getPackage());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("https://community.example/s", wx.getStringExtra("_wxobject_content"));
        assertEquals("wx01", wx.getStringExtra("_wxapi_appid"));

        install("com.tencent.mobileqq");
        // The QQ share intent only starts with the permission marked as granted.
        Tencent.setIsPermissionGranted(true);
        modules.callNativeMethod("SlugSDKModule", "sendToQQ", args(2, "T", "D", "https://community.example/s", "https://img.example/i.png"), null);
        Intent qq = shadowOf(app).getNextStartedActivity();
        assertEquals(Tencent.ACTION_SHARE_QQ, qq.getAction());
        assertEquals("1101", qq.getStringExtra("appid"));

        // sendToGame queues SlugMainService with the message and finishes the Hippy screen.
        modules.callNativeMethod("SlugSDKModule", "sendToGame", args("hello"), null);
        Intent toGame = shadowOf(app).getNextStartedService();
        assertEquals(SlugMainService.class.getName(), toGame.getComponent().getClassName());
        assertEquals("hello", toGame.getStringExtra("message"));
        assertTrue(activity.isFinishing());
    }

    /** DebugModule (registered in debug builds) opens the debug screen for a root view. */
    @Test
    public void debugOpensDebugScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SlugHippyActivity activity = Robolectric.buildActivity(SlugHippyActivity.class,
                new Intent(app, SlugHippyActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HippyInstanceContext root = (HippyInstanceContext) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0).getContext();
        // Asks for the debug screen for root id 1; an activity start is the only effect checked.
        new DebugModule(root.getEngineContext()).debug(1);
        assertEquals(DebugActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
