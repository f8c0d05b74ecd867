/*
 * Runs SlugConfigService under Robolectric against the local servers that SlugServers starts. Each
 * test queues a start intent with initService or closeServiceProcess, takes it back from the
 * shadow application, and drives the service's create and startCommand itself. The first test
 * checks that a config fetched after two manifest failures is saved, along with its static file
 * and unpacked mini program. The second checks that the service stops itself after three failed
 * fetches and that a close intent stops it. setUp starts the servers from a reset state, and
 * tearDown stops every loopback server, so tests don't share files, failures or request logs.
 */
package com.tencent.slugsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.slugsdk.minprogram.MinProgramUtil;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import engine.LoopbackServer;
import engine.SlugServers;

@RunWith(RobolectricTestRunner.class)
public class SlugConfigServiceTest {
    /**
     * Init parameters for initService; the wxShareId here is read back from SlugConfig at the end
     * of the first test.
     */
    static final String PARAM = "{\"qqShareId\":\"1101\",\"wxShareId\":\"wx01\",\"clientType\":3,\"className\":\"Game\",\"methodName\":\"OnSlug\"}";

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset runs before start, so each test's servers begin with no files, config, failure
        // count or logged requests from an earlier test.
        SlugServers.reset();
        SlugServers.start();
    }

    @After
    public void tearDown() {
        LoopbackServer.stopAll();
    }

    /**
     * Polls done every 50 ms, at most 200 times (about 10 seconds), because the service downloads
     * off the test thread. A last call decides the assertion, so a condition that becomes true
     * during the final sleep still passes.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    static SlugConfigService start(Intent intent) {
        // Runs onCreate, then onStartCommand with flags 0 and startId 1, synchronously, and
        // returns the instance so a test can check whether it stopped itself.
        return Robolectric.buildService(SlugConfigService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void downloadsConfigOnThirdTryThenCacheAndMiniProgram() throws Exception {
        String vendor = SlugServers.CONFIG_HOST + "/static/v1/vendor.min.js";
        SlugServers.FILES.put("/static/v1/vendor.min.js", "vendor();".getBytes());
        // A two-entry zip served as the mini program's download; index.html is later expected
        // unpacked under the wxmini folder.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>mini</p>".getBytes());
            out.putNextEntry(new ZipEntry("app.js"));
            out.write("app();".getBytes());
        }
        SlugServers.FILES.put("/mini/wxmini.zip", zip.toByteArray());
        // The config the server returns: enableCache as the string "1", which the saved file must
        // hold as boolean true; one page route; one static file to cache; and one mini program at
        // version 2 with its download URL.
        SlugServers.config = new JSONObject().put("enableCache", "1").put("enableReport", "0").put("newVersion", "1")
                .put("maxAge", "60").put("pageRoute", new JSONObject().put("slug://home", new JSONObject().put("enableHippy", "1")))
                .put("static", new JSONObject().put("list", new JSONArray().put(new JSONObject().put("url", vendor).put("version", "1"))))
                .put("mini_program", new JSONObject().put("enableCache", true).put("list", new JSONArray().put(new JSONObject()
                        .put("appid", "wxmini").put("version", "2").put("downloadURL", SlugServers.CONFIG_HOST + "/mini/wxmini.zip"))));
        // The first two manifest requests fail, so the config only arrives on the third try; the
        // count of 3 below confirms the retries.
        SlugServers.failManifest = 2;

        // Call type 2 is passed here and read back from SlugConfig at the end of the test.
        SlugConfigService.initService(app, PARAM, 2);
        // initService only queues the intent on the shadow application; nothing runs until start
        // drives it.
        Intent intent = shadowOf(app).getNextStartedService();
        start(intent);

        // The static file is cached in the cache config dir under the MD5-based name derived from
        // its URL.
        File cached = new File(SlugConfigService.getLocalCacheConfigPath(app), SlugFile.getMd5FileName(vendor, null));
        File mini = new File(MinProgramUtil.getLocalDir(app), "wxmini/index.html");
        await(() -> cached.exists() && mini.exists());
        assertEquals("vendor();", new String(java.nio.file.Files.readAllBytes(cached.toPath())));
        // Exactly three manifest requests carrying sdkVersion: two failed ones and the successful
        // one.
        assertEquals(3, SlugServers.REQUESTS.stream().filter(r -> r.contains("vendor-manifest.json?sdkVersion=")).count());
        JSONObject saved = new JSONObject(SlugUtil.readLocalFile(app, SlugConfig.LOCALCONFIGJSON_NAME));
        assertTrue(saved.getBoolean("enableCache"));
        assertEquals("1", saved.getJSONObject("pageRoute").getJSONObject("slug://home").getString("enableHippy"));
        assertEquals("2", MinProgramUtil.getLocalMiniProgramInfo(app).getJSONObject("wxmini").getString("version"));
        // /proc/self/fd lists the process's open descriptors; none may still point into the
        // unpacked wxmini folder.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("an unzipped file left open", fd.getCanonicalPath().contains("wxmini"));
        }
        // parameters without a video platform still reach the config: call type, share ids
        assertEquals(2, SlugConfig.getInstance().getCallType());
        assertEquals("wx01", SlugConfig.getInstance().getWxAppId());
    }

    @Test
    public void stopsItselfAfterThreeFailedTriesAndOnClose() throws Exception {
        // Five failures outlast the three tries, so no config is ever saved and the local config
        // file reads back as null.
        SlugServers.failManifest = 5;
        SlugConfigService.initService(app, PARAM, 1);
        SlugConfigService service = start(shadowOf(app).getNextStartedService());
        // The service stops itself once its tries run out, which happens off the test thread,
        // hence the wait.
        await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(3, SlugServers.REQUESTS.stream().filter(r -> r.contains("vendor-manifest.json")).count());
        assertNull(SlugUtil.readLocalFile(app, SlugConfig.LOCALCONFIGJSON_NAME));

        // Queues another service intent carrying the closeProcess extra, which the next lines
        // check and run.
        SlugConfigService.closeServiceProcess(app);
        Intent close = shadowOf(app).getNextStartedService();
        assertTrue(close.getBooleanExtra("closeProcess", false));
        SlugConfigService closing = start(close);
        // A close intent makes the service stop itself inside startCommand, so no waiting is
        // needed.
        assertTrue(shadowOf(closing).isStoppedBySelf());
    }
}
