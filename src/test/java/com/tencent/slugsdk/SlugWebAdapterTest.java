package com.tencent.slugsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;
import com.tencent.slugsdk.util.SlugUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import engine.AndroidHost;
import engine.LoopbackServer;
import engine.SlugCommands;
import engine.SlugServers;

@RunWith(RobolectricTestRunner.class)
public class SlugWebAdapterTest {
    /**
     * slug.init takes a leading field followed by this JSON, as in "2 " + PARAM.
     */
    static final String PARAM = "{\"qqShareId\":\"1101\",\"wxShareId\":\"wx01\",\"clientType\":3}";

    @After
    public void tearDown() {
        LoopbackServer.stopAll();
        SlugServers.reset();
    }

    /**
     * Returns the intent of the activity the open started, or null when nothing was started.
     */
    static Intent open(Activity game, String url) {
        SlugWebAdapter.openIngameCommunityByUrl(game, url);
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The engine's init runs the config service, which caches the home page bundles; opens then pick the screen,
     * until the diversion test puts the openid in the H5 group or the SDK process is closed.
     */
    @Test
    public void initThenOpenChoosesHippyMiniProgramOrWebScreen() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SlugWebAdapter.setLoginRetOpenId("o1");
        cmd("slug.init").run("2 " + PARAM);
        AndroidHost.pump();
        cmd("slug.sync").run("");
        // After init's work has been pumped and synced, index.min.js must have an md5-named local
        // copy.
        assertTrue(SlugUtil.hasMd5PathLocalFile(game, SlugServers.CONFIG_HOST + "/hippy/index.min.js"));

        // The param is appended to the URL's query: ?tab=1 becomes ?tab=1&token=t1, and that query
        // alone is passed as msdkLoginInfo.
        SlugWebAdapter.setMSdkParam("token=t1");
        Intent hippy = open(game, SlugCommands.HOME + "?tab=1");
        assertEquals(SlugHippyActivity.class.getName(), hippy.getComponent().getClassName());
        assertEquals("local", hippy.getStringExtra("loadType"));
        JSONObject map = new JSONObject(hippy.getStringExtra("map"));
        assertEquals(SlugCommands.HOME + "?tab=1&token=t1", map.getString("url"));
        assertEquals("#FF202830", map.getString("pageBackgroundColor"));
        assertEquals("tab=1&token=t1", hippy.getStringExtra("msdkLoginInfo"));
        assertEquals("o1", hippy.getStringExtra("openid"));
        // the screen loads both bundles from the offline cache (their md5 names are no assets)
        SlugHippyActivity page = Robolectric.buildActivity(SlugHippyActivity.class, hippy).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.tencent.mtt.hippy.HippyRootView root = (com.tencent.mtt.hippy.HippyRootView)
                ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(new String(SlugServers.FILES.get("/hippy/index.min.js")), root.getBundle());
        // A jsFilePath ending in _index.min.js shows the bundle was read from the md5-named cache
        // copy.
        assertTrue(root.getLoadParams().jsFilePath.endsWith("_index.min.js"));

        assertEquals(SlugWebActivity.class.getName(), open(game, "https://community.example/news").getComponent().getClassName());
        Intent mini = open(game, "slug://minihome?from=game");
        assertEquals(SlugMiniProgramActivity.class.getName(), mini.getComponent().getClassName());
        // The query of the slug URL is passed on as openPageInitParams.
        assertEquals("from=game", mini.getStringExtra("openPageInitParams"));

        SlugServers.H5_GROUP.add("o-h5");
        SlugWebAdapter.setLoginRetOpenId("o-h5");
        cmd("slug.init").run("2 " + PARAM);
        String route = SlugHippyActivity.class.getName();
        // The rerun init settles the diversion asynchronously, so opens are retried every 50 ms
        // for up to 5 s until the route leaves SlugHippyActivity.
        for (int i = 0; i < 100 && route.equals(SlugHippyActivity.class.getName()); i++) {
            Thread.sleep(50);
            route = open(game, SlugCommands.HOME).getComponent().getClassName();
        }
        assertEquals(SlugWebActivity.class.getName(), route);

        AndroidHost.pump();
        SlugWebAdapter.closeSlugSDKProcess(game);
        assertNull(SlugWebAdapter.param);
        Intent close = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SlugConfigService.class.getName(), close.getComponent().getClassName());
        assertTrue(close.getBooleanExtra("closeProcess", false));
        // After closing, an open starts no activity at all.
        assertNull(open(game, SlugCommands.HOME));
    }

    /**
     * Builds a fresh command map on every call and returns the command registered under the given
     * name, or null if none is.
     */
    static engine.EngineHost.Command cmd(String name) {
        java.util.Map<String, engine.EngineHost.Command> commands = new java.util.HashMap<>();
        new SlugCommands().register(commands);
        return commands.get(name);
    }
}
