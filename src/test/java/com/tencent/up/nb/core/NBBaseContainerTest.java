/*
 * Initialises the SDK with a package exposing HostModule, then builds NBBaseContainer and
 * NBBaseFragment pages from bundles served by NBBundleServer. Each page's monitor codes go into
 * codes, and its load callback into loaded. Loading runs off the test thread, so await idles the
 * main looper and polls until a condition holds or 15 seconds pass. Each test clears codes before
 * the run it checks and compares exact code sequences. The tests cover success, reload on
 * reattach, reuse of the kept bundle, the code for each failure, page and module exceptions, back
 * press, shake, image caching and the fragment.
 */
package com.tencent.up.nb.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;


import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.HippyRootView;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyMethod;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;
import com.tencent.grobot_hippy.vfs.ResourceDataHolder;
import com.tencent.up.nb.core.hippyext.view.HippyImageViewEx;
import com.tencent.up.nb.core.utils.LogInterface;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import engine.LoopbackServer;
import engine.NBBundleServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NBBaseContainerTest {
    private static final String BUNDLE = NBBundleServer.BASE + "bundle/";

    /**
     * Filled by the listeners set in start and init; synchronized, since a listener on another
     * thread may add while await reads.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    /**
     * The load callback's result as "ok back", e.g. "true " followed by BASE and "web/main".
     */
    private String loaded;
    private Activity act;

    /** A host's package: a module the page can call. */
    public static class HostPackage implements HippyAPIProvider {
        @Override
        public List<HippyNativeModuleBase> getNativeModules(HippyEngineContext context) {
            return Collections.singletonList(new HostModule(context));
        }

        @Override
        public List<Class<? extends HippyViewController>> getControllers() {
            return Collections.emptyList();
        }
    }

    /**
     * Found by the name "HostModule". echo resolves its promise with the text it gets, and fail
     * throws, which the tests expect to reject the call and report 1006.
     */
    @HippyNativeModule(name = "HostModule")
    public static class HostModule extends HippyNativeModuleBase {
        HostModule(HippyEngineContext context) {
            super(context);
        }

        @HippyMethod(name = "echo")
        public void echo(String text, Promise promise) {
            promise.resolve(text);
        }

        @HippyMethod(name = "fail")
        public void fail() {
            throw new IllegalStateException("host module failed");
        }
    }

    @AfterClass
    public static void stop() {
        LoopbackServer.stopAll();
    }

    @Before
    public void setUp() throws Exception {
        // The SDK is initialised again before every test; exceptionsOfThePageReachTheContainer
        // later re-initialises it with no packages.
        NBBundleServer.start();
        init(Collections.singletonList(new HostPackage()));
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each call uses a new temporary directory, so no bundle kept by an earlier test is found.
     * Every log level records only the tag, and "nb-" shows up as the tag prefix, as in
     * "nb-NBBaseContainer".
     */
    private void init(List<HippyAPIProvider> packages) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String nbPath = Files.createTempDirectory("nb").toString();
        NBCoreInit.initSDK(app, nbPath, "debugModule", false, 1, "", packages, "nb-", new LogInterface() {
            public void v(String tag, String msg) { logs.add(tag); }
            public void d(String tag, String msg) { logs.add(tag); }
            public void i(String tag, String msg) { logs.add(tag); }
            public void w(String tag, String msg) { logs.add(tag); }
            public void e(String tag, String msg) { logs.add(tag); }
        });
    }

    /**
     * The page id is the URL's hash in hex, so two starts of the same URL share an id, as the two
     * starts of main.zip?version=3 do. "{\"q\":1}" comes back as the root's "params" JS param.
     * Setting the container as content attaches it to the window, and the tests then wait for its
     * codes.
     */
    private NBBaseContainer start(Activity activity, String url, String md5, String backUrl) {
        NBBaseContainer c = NBBaseContainer.newInstance(activity,
                new NBStartupInfo(url, md5, backUrl, "0", 0, Integer.toHexString(url.hashCode()), "{\"q\":1}", true));
        c.setMonitorListener((code, info) -> codes.add(code));
        c.coreListener = (ok, back) -> loaded = ok + " " + back;
        activity.setContentView(c);
        return c;
    }

    /**
     * Idles before every check, so results posted to the main thread are seen, and sleeps 20 ms
     * between checks to let background work advance. On timeout, the failure lists the codes
     * received so far.
     */
    private void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out, codes " + codes);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void loadsThePageFromItsBundle() throws Exception {
        // A context that is not an Activity is refused.
        assertThrows(IllegalArgumentException.class, () -> NBBaseContainer.newInstance(
                RuntimeEnvironment.getApplication(), new NBStartupInfo("", "", "", "0", 0, "p1", "", false)));

        NBBaseContainer c = start(act, BUNDLE + "main.zip?version=3", "", "");
        await(() -> codes.contains(2001));
        // A good load gives exactly 2000 then 2001, and the callback gets true with a web URL even
        // though backUrl was empty.
        assertEquals(Arrays.asList(2000, 2001), codes);
        assertEquals("true " + NBBundleServer.BASE + "web/main", loaded);
        HippyRootView root = (HippyRootView) c.getChildAt(0);
        assertEquals("main", root.getLoadParams().componentName);
        assertEquals("{\"q\":1}", root.getLoadParams().jsParams.getString("params"));
        // The echo answer proves the host package reached this engine.
        assertEquals("hi", c.mHippyEngine.callNativeModule("HostModule", "echo", "hi").getValue());
        assertTrue(logs.contains("nb-NBBaseContainer"));

        // moved to another place: the page loads again, in a new engine
        codes.clear();
        ViewGroup parent = (ViewGroup) c.getParent();
        parent.removeView(c);
        parent.addView(c);
        await(() -> codes.contains(2001));
        // After the re-add there is still a single child, so the old root view has not been kept
        // next to the new one.
        assertEquals(1, c.getChildCount());
        assertEquals("hi", c.mHippyEngine.callNativeModule("HostModule", "echo", "hi").getValue());

        // the second start takes the bundle kept on disk
        codes.clear();
        start(act, BUNDLE + "main.zip?version=3", "", "");
        await(() -> codes.contains(2001));
        // Three loads across start, re-add and restart, but the server saw main.zip only once.
        assertEquals(1, NBBundleServer.hits("/bundle/main.zip"));
    }

    @Test
    public void reportsEachFailureByItsCode() throws Exception {
        // Each row holds url, md5, backUrl and the one code that run must report, e.g. none.bin
        // gives 1004 and an empty url with a back URL gives 1001.
        String[][] cases = {
                {BUNDLE + "none.bin", "", "", "1004"},
                {BUNDLE + "home.zip?bad", "0123456789abcdef0123456789abcdef", "", "1007"},
                {BUNDLE + "old.zip?minSdk=2", "", "", "1000"},
                {BUNDLE + "anon.zip?module=", "", "", "1005"},
                {"", "", NBBundleServer.BASE + "web/x", "1001"},
        };
        for (String[] k : cases) {
            codes.clear();
            start(act, k[0], k[1], k[2]);
            int want = Integer.parseInt(k[3]);
            await(() -> codes.contains(want));
            // The row's URL is the assertion message, so a failure names its case; a second code
            // in the list also fails.
            assertEquals(k[0], Collections.singletonList(want), codes);
        }
    }

    @Test
    public void exceptionsOfThePageReachTheContainer() throws Exception {
        NBBaseContainer c = start(act, BUNDLE + "broken.zip?nojs", "", "");
        await(() -> codes.contains(2001));
        // A broken bundle still ends with 2001, with 1008 and then 1006 reported between start and
        // end.
        assertEquals(Arrays.asList(2000, 1008, 1006, 2001), codes);

        codes.clear();
        // A throwing host method rejects the call and reports 1006 once.
        assertTrue(c.mHippyEngine.callNativeModule("HostModule", "fail").isRejected());
        assertEquals(Collections.singletonList(1006), codes);

        // without the host's packages the engine can't be built: reported once
        init(null);
        codes.clear();
        start(act, BUNDLE + "home.zip?v=2", "", "");
        await(() -> !codes.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(1006), codes);
    }

    @Test
    public void backPressGoesToThePageWhenItListens() throws Exception {
        NBBaseContainer c = start(act, BUNDLE + "home.zip", "", "");
        await(() -> codes.contains(2001));
        // Until the page calls setListenBackPress, back press returns false and is left to the
        // activity. After it, back press returns true and sends "hardwareBackPress" instead of
        // finishing. invokeDefaultBackPressHandler then finishes the activity.
        assertFalse(c.onBackPressed());

        c.mHippyEngine.callNativeModule("DeviceEventModule", "setListenBackPress", true);
        assertTrue(c.onBackPressed());
        assertTrue(c.mHippyEngine.getEngineContext().getSentEvents().contains("hardwareBackPress"));
        assertFalse(act.isFinishing());
        c.mHippyEngine.callNativeModule("DeviceEventModule", "invokeDefaultBackPressHandler");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void shakeOpensFeedback() throws Exception {
        SensorManager sm = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before start so the container can find it; the page URL is
        // empty here.
        shadowOf(sm).addSensor(accel);
        start(act, "", "", "");
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0, 0, 9.8f}).build());
        // A reading of gravity alone (0, 0, 9.8) opens nothing, but (25, 20, 9.8) must open an
        // alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{25, 20, 9.8f}).build());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void imagesComeFromTheDiskCacheOnceFetched() throws Exception {
        AppContexts.put(1, RuntimeEnvironment.getApplication());
        NBBaseContainer c = start(act, BUNDLE + "home.zip", "", "");
        await(() -> codes.contains(2001));
        HippyMap props = new HippyMap();
        props.pushString("src", NBBundleServer.BASE + "img/4x3.png");
        props.pushString("decodeFormat", "ARGB8888");
        // Two Image views with the same src: the server must see one request, and the second
        // result must have code 0, the PNG Content-Type, the first result's bytes and a drawable 4
        // pixels wide.
        HippyImageViewEx first = (HippyImageViewEx) c.mHippyEngine.createView(c.hippyRootView, "Image", props);
        await(() -> first.getLastResult() != null);
        HippyImageViewEx second = (HippyImageViewEx) c.mHippyEngine.createView(c.hippyRootView, "Image", props);
        await(() -> second.getLastResult() != null);

        assertEquals(1, NBBundleServer.hits("/img/4x3.png"));
        ResourceDataHolder hit = second.getLastResult();
        assertEquals(0, hit.resultCode);
        assertEquals("image/png", hit.responseHeaders.get("Content-Type"));
        assertArrayEquals(first.getLastResult().getBytes(), hit.getBytes());
        assertEquals(4, second.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void fragmentHoldsThePage() throws Exception {
        FragmentActivity fa = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NBBaseFragment fragment = NBBaseFragment.newInstance(
                new NBStartupInfo(BUNDLE + "frag.zip", "", "", "0", 0, "p2", "", false));
        fragment.coreListener = (ok, back) -> loaded = ok + " " + back;
        // The fragment is loaded by attaching it under the content frame. Its view must be an
        // NBBaseContainer, and back press stays false because the page never asked for it.
        fa.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "TAG_XY_FG").commit();
        await(() -> loaded != null);
        assertEquals("true " + NBBundleServer.BASE + "web/frag", loaded);
        assertTrue(fragment.getView() instanceof NBBaseContainer);
        assertFalse(fragment.onBackPressed());
    }
}
