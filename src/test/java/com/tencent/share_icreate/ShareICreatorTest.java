/*
 * Drives ShareICreator.INSTANCE the way the engine does and checks the callback lines the engine
 * receives, captured through ShareCommands, along with what the ShareServer fake records: reports,
 * stored objects and distributions. setUp sets the login identity through system properties and
 * runs setupWithAppID. It then waits for the fetched config to list Douyin permissions and drains
 * the engine calls, so each test starts with an empty call log. Share tests inspect the intent
 * sent to the installed app and answer it with douyinAnswers, publish tests follow a COS upload
 * and a distribution, and authorize tests bind, query and unbind accounts.
 */
package com.tencent.share_icreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.douyin.d;
import com.tencent.icreate_unity_share.ICreateShare;
import com.tencent.icreate_unity_share.cos.CosManger;
import com.tencent.share_icreate.config.GlobalConfig;

import engine.ShareCommands;
import engine.ShareServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/** The share part's jobs as the engine calls them: ShareICreator.INSTANCE, results back through UeApi. */
@RunWith(RobolectricTestRunner.class)
public class ShareICreatorTest {

    /**
     * Every share call receives this activity, and the test videos are written into its files
     * directory.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots by authority; each test here has its own data directory
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a static field, so get(null) reads it without an instance; clearing it makes
        // the next URI lookup build the roots again for this test's directory instead of reusing a
        // previous test's.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The share account checked in setupFetchesConfigAndPreparesShare is player-1, the value
        // set here; requestsTakeANewTokenWhenTheUserChanges swaps it only for the length of its
        // call.
        System.setProperty("share.login.id", "player-1");
        System.setProperty("share.login.type", "2");
        game = ShareCommands.engine();
        ShareICreator.INSTANCE.setupWithAppID(game, "10006");
        // The config arrives asynchronously, so this polls in 50 ms steps for up to 10 s until the
        // permission list is non-empty. On a timeout the loop simply falls through, and the
        // missing config shows up later as failing assertions.
        long end = System.currentTimeMillis() + 10000;
        while (GlobalConfig.INSTANCE.getDouYinSharePermissions().isEmpty() && System.currentTimeMillis() < end) {
            ShareCommands.await(50);
        }
        // Discards the calls that setup produced, so engineGot in a test sees only the results of
        // that test's own actions.
        ShareCommands.takeEngineCalls();
    }

    /**
     * Writes size zero bytes, because only the file's existence, name and length matter; for
     * example, the 200000-byte clip is later matched by length against the uploaded object.
     */
    private String video(String name, int size) throws Exception {
        File file = new File(game.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getAbsolutePath();
    }

    /**
     * await returns a newline-separated block of engine calls. Only its last line, trimmed, is
     * taken as the result of the action just started, and earlier lines are ignored.
     */
    private static String engineGot(long timeoutMs) throws Exception {
        List<String> calls = Arrays.asList(ShareCommands.await(timeoutMs).split("\n"));
        return calls.get(calls.size() - 1).trim();
    }

    @Test
    public void setupFetchesConfigAndPreparesShare() {
        // The permission list and the COS region come from the config fetched in setUp, not from
        // anything this test sends.
        assertEquals(Arrays.asList("user_info", "video.create"), GlobalConfig.INSTANCE.getDouYinSharePermissions());
        assertTrue(GlobalConfig.INSTANCE.isEnableSDK());
        assertEquals("player-1", ICreateShare.INSTANCE.getShareInterface().shareInfo().getAccount());
        assertEquals("ap-nanjing", ICreateShare.INSTANCE.getShareInterface().cosInfo().get("region"));
    }

    @Test
    public void shareToDouyinGoesThroughDouyinAppAndIsReported() throws Exception {
        // Installing the package is what lets the share reach the app; shareVideoErrors makes the
        // same call without it and gets -206.
        ShareCommands.install(d.DOUYIN_PACKAGE);
        String content = "{\"videoPaths\":[\"" + video("clip.mp4", 1000) + "\"],\"mediaType\":1,\"extraParams\":"
                + "{\"shortTitle\":\"Play\",\"hashtags\":[{\"tag\":\"game\"}],\"androidProviderName\":\"tmsdk_wifi_file_provider\"}}";
        ShareICreator.INSTANCE.shareVideo(game, "SharePlatformDouyin", content);
        Intent request = ShareCommands.awaitIntent(10000);
        assertNotNull(request);
        assertEquals(d.DOUYIN_PACKAGE, request.getPackage());
        // The androidProviderName value appears in the URI authority, and the file keeps its name
        // under the share_files path.
        assertEquals(Uri.parse("content://game.host.tmsdk_wifi_file_provider/share_files/clip.mp4"),
                request.<Uri>getParcelableArrayListExtra(d.EXTRA_MEDIA).get(0));
        assertEquals(Arrays.asList("game"), request.getStringArrayListExtra(d.EXTRA_HASHTAGS));
        // The state extra carries the share id, which the report posted to the server must match
        // below.
        String shareId = request.getStringExtra(d.EXTRA_STATE);

        // douyinAnswers feeds a reply back as if the app had answered, with code 0 for success,
        // and returns the engine calls that followed.
        assertTrue(ShareCommands.douyinAnswers("share", 0, null).contains("\nonShareVideoCompleted true douyin share success"));
        Map<String, Object> report = ShareServer.reports.get(ShareServer.reports.size() - 1);
        assertEquals(shareId, report.get("shareId"));
        // publishState is 1 here and 3 after the cancel below; the request's mediaType 1 is
        // reported as content_type image.
        assertEquals("1", report.get("publishState"));
        assertEquals("image", report.get("content_type"));

        // The user cancels in the Douyin app (sub code 20013)
        ShareICreator.INSTANCE.shareVideo(game, "SharePlatformDouyin", content);
        assertNotNull(ShareCommands.awaitIntent(10000));
        // A reply of -2 with sub code 20013 reaches the engine as code -202.
        assertTrue(ShareCommands.douyinAnswers("share", -2, "20013").contains("onShareVideoCompleted false {\"code\":-202"));
        assertEquals("3", ShareServer.reports.get(ShareServer.reports.size() - 1).get("publishState"));
    }

    @Test
    public void shareToKuaishouHandsAProviderUriToTheApp() throws Exception {
        // This platform gets string URIs in a "media" list. The clip is copied into share_cache
        // under a share_demo_ name rather than shared from its own path.
        ShareCommands.install("com.smile.gifmaker");
        ShareICreator.INSTANCE.shareVideo(game, "SharePlatformKuaishou",
                "{\"videoPaths\":[\"" + video("clip.mp4", 1000) + "\"],\"extraParams\":{\"shortTitle\":\"Play\"}}");
        Intent request = ShareCommands.awaitIntent(10000);
        assertNotNull(request);
        assertEquals("com.smile.gifmaker", request.getPackage());
        String uri = request.getStringArrayListExtra("media").get(0);
        assertTrue(uri, uri.startsWith("content://game.host.tmsdk_wifi_file_provider/share_cache/share_demo_"));
        // No reply from the app is simulated; the success callback arrives as soon as the intent
        // has been sent.
        assertEquals("onShareVideoCompleted true douyin share success", engineGot(10000));

        // A video without a file extension can't be copied for the app: the engine gets a failure
        ShareICreator.INSTANCE.shareVideo(game, "SharePlatformKuaishou",
                "{\"videoPaths\":[\"" + video("clip.", 1000) + "\"],\"extraParams\":{\"shortTitle\":\"Play\"}}");
        // "clip." has an empty extension, so the copy fails with code -1, unlike the -20x codes of
        // the checks made before sending.
        assertTrue(engineGot(10000).startsWith("onShareVideoCompleted false {\"code\":-1,"));
    }

    @Test
    public void shareVideoErrors() throws Exception {
        // Failure codes: -203 for empty content, -205 for JSON without videoPaths, -206 when the
        // app is missing and -201 for an unknown platform. SharePlatformXhs is answered with true
        // plus the not-support text.
        ShareICreator.INSTANCE.shareVideo(game, "SharePlatformDouyin", "");
        assertEquals("onShareVideoCompleted false {\"code\":-203,\"message\":\"shareVideoContent is null\"}", engineGot(5000));
        ShareICreator.INSTANCE.shareVideo(game, "SharePlatformDouyin", "{\"extraParams\":{}}");
        assertEquals("onShareVideoCompleted false {\"code\":-205,\"message\":\"shareVideoContent is not json\"}", engineGot(5000));
        // The same from a game thread: the failure happens on the main thread and is reported, too
        Thread caller = new Thread(() -> ShareICreator.INSTANCE.shareVideo(game, "SharePlatformDouyin", "{\"extraParams\":{}}"));
        caller.start();
        // join makes sure the call was issued before waiting; its result still arrives through the
        // engine call log.
        caller.join();
        assertEquals("onShareVideoCompleted false {\"code\":-205,\"message\":\"shareVideoContent is not json\"}", engineGot(5000));
        String content = "{\"videoPaths\":[\"" + video("clip.mp4", 10) + "\"],\"extraParams\":{\"shortTitle\":\"Play\"}}";
        ShareICreator.INSTANCE.shareVideo(game, "SharePlatformXhs", content);
        assertEquals("onShareVideoCompleted true not support platform", engineGot(5000));
        ShareICreator.INSTANCE.shareVideo(game, "SharePlatformDouyin", content);
        assertEquals("onShareVideoCompleted false {\"code\":-206,\"message\":\"not install share app\"}", engineGot(5000));
        ShareICreator.INSTANCE.shareVideo(game, "SharePlatformZw", content);
        assertEquals("onShareVideoCompleted false {\"code\":-201,\"message\":\"not support platform\"}", engineGot(10000));
    }

    @Test
    public void publishUploadsToCosAndDistributes() throws Exception {
        // Each account pairs an id with a platform and becomes the distributions entry
        // {source=douyin, accountid=douyin-c1} checked below.
        String accounts = "[{\"accountId\":\"douyin-c1\",\"platform\":\"SharePlatformDouyin\"}]";
        String clip = video("clip.mp4", 200000);
        ShareICreator.INSTANCE.publishVideo(game, accounts, "{\"videoPaths\":[\"" + clip + "\"],\"extraParams\":{\"shortTitle\":\"Play\","
                + "\"coverPath\":\"" + video("cover.png", 500) + "\",\"contentId\":\"c1\",\"mediaType\":1,"
                + "\"shareInfos\":[{\"channel\":\"douyin\",\"title\":\"Best run ever\",\"desc\":\"one, two\",\"tags\":[\"a\",\"b\"]}]}}");
        // The 20 s timeout covers uploading both files before the distribution is posted and the
        // callback is sent.
        assertEquals("onPublishVideoCompleted true platform publish success", engineGot(20000));
        assertEquals(200000, ShareServer.objects.get("YOUR_COS_BUCKET/share/player-1/clip.mp4").length);
        assertEquals(500, ShareServer.objects.get("YOUR_COS_BUCKET/share/player-1/cover.png").length);
        Map<String, Object> published = ShareServer.distributions.get(ShareServer.distributions.size() - 1);
        // The distribution names the uploads as cos:<key>, without the bucket.
        assertEquals("cos:share/player-1/clip.mp4", published.get("url"));
        assertEquals("cos:share/player-1/cover.png", published.get("cover"));
        assertEquals("image", published.get("content_type"));
        assertEquals("[{source=douyin, accountid=douyin-c1}]", published.get("distributions").toString());
        Map<?, ?> settings = (Map<?, ?>) ((List<?>) published.get("settings")).get(0);
        // The douyin shareInfo's tags list is joined with commas, and its title and desc are
        // copied unchanged.
        assertEquals("a,b", settings.get("tags"));
        assertEquals("Best run ever", settings.get("title"));
        assertEquals("one, two", settings.get("desc"));

        // Without a cover nothing but the video is needed
        ShareICreator.INSTANCE.publishVideo(game, accounts, "{\"videoPaths\":[\"" + clip + "\"],\"extraParams\":{\"shortTitle\":\"Play\"}}");
        assertEquals("onPublishVideoCompleted true platform publish success", engineGot(20000));
        // Without a coverPath, the cover field is an empty string rather than absent.
        assertEquals("", ShareServer.distributions.get(ShareServer.distributions.size() - 1).get("cover"));
        // The clip is in the bucket already: its key is handed over on the main thread, as after an upload
        Thread[] heard = new Thread[1];
        CosManger.INSTANCE.cosUpload(game, clip, 0, null, key -> { heard[0] = Thread.currentThread(); return Unit.INSTANCE; },
                (code, msg) -> Unit.INSTANCE);
        for (long end = System.currentTimeMillis() + 10000; heard[0] == null && System.currentTimeMillis() < end; ) {
            ShareCommands.await(50);
        }
        assertEquals(Looper.getMainLooper().getThread(), heard[0]);

        // Both a nonexistent path and an empty path fail with -204.
        for (String missing : new String[]{"/no/such.mp4", ""}) {
            ShareICreator.INSTANCE.publishVideo(game, accounts, "{\"videoPaths\":[\"" + missing + "\"],\"extraParams\":{}}");
            assertEquals("onPublishVideoCompleted false {\"code\":-204,\"message\":\"file not exists\"}", engineGot(20000));
        }
        // The "{}" content would also fail the videoPaths check, so getting the platforms message
        // shows the empty account list is checked first.
        ShareICreator.INSTANCE.publishVideo(game, "[]", "{}");
        assertEquals("onPublishVideoCompleted false {\"code\":-203,\"message\":\"platforms is null\"}", engineGot(5000));
        // An empty videoPaths array and a missing extraParams both count as null.
        for (String content : new String[]{"{\"videoPaths\":[],\"extraParams\":{}}", "{\"videoPaths\":[\"" + clip + "\"]}"}) {
            ShareICreator.INSTANCE.publishVideo(game, accounts, content);
            assertEquals("onPublishVideoCompleted false {\"code\":-203,\"message\":\"videoPaths or extraParams is null\"}", engineGot(5000));
        }
    }

    @Test
    public void authorizeBindsQueriesAndUnbinds() throws Exception {
        // Request codes seen here: 1 authorizes, 0 lists the bound accounts, 2 unbinds the
        // accountId given, and any other code fails with -204 naming that code.
        ShareCommands.install(d.DOUYIN_PACKAGE);
        ShareCommands.install("com.smile.gifmaker");
        ShareCommands.install("tv.danmaku.bili");
        ShareICreator.INSTANCE.authorizePlatform(game, 1, "SharePlatformDouyin", "{}");
        Intent request = ShareCommands.awaitIntent(10000);
        assertNotNull(request);
        // With "{}" params, the scope is the configured permission list joined by commas, and the
        // state is the login id; a permissions array below narrows the scope to user_info.
        assertEquals("user_info,video.create", request.getStringExtra(d.EXTRA_SCOPE));
        assertEquals("player-1", request.getStringExtra(d.EXTRA_STATE));
        // Answering the auth with code k9 binds the account id douyin-k9.
        assertTrue(ShareCommands.douyinAnswers("auth", 0, "k9").contains(
                "onAuthorizePlatformCompleted true {\"authorizeAccounts\":[{\"accountId\":\"douyin-k9\",\"channel_code\":\"douyin\""));

        // No app reply is awaited for these two platforms; their result arrives directly in the
        // engine log.
        ShareICreator.INSTANCE.authorizePlatform(game, 1, "SharePlatformKuaishou", null);
        assertTrue(engineGot(10000).contains("\"channel_code\":\"kuaishou\""));
        ShareICreator.INSTANCE.authorizePlatform(game, 1, "SharePlatformBilibili", null);
        assertTrue(engineGot(10000).contains("\"channel_code\":\"bilibili\""));

        ShareICreator.INSTANCE.authorizePlatform(game, 0, "SharePlatformDouyin", null);
        // The query after binding lists douyin-k9 first; after the unbind with code 2, which
        // returns an empty object, the list is empty.
        assertTrue(engineGot(10000).startsWith("onAuthorizePlatformCompleted true {\"authorizeAccounts\":[{\"accountId\":\"douyin-k9\""));
        ShareICreator.INSTANCE.authorizePlatform(game, 2, "SharePlatformDouyin", "{\"accountId\":\"douyin-k9\"}");
        assertEquals("onAuthorizePlatformCompleted true {}", engineGot(10000));
        ShareICreator.INSTANCE.authorizePlatform(game, 0, "SharePlatformDouyin", null);
        assertEquals("onAuthorizePlatformCompleted true {\"authorizeAccounts\":[]}", engineGot(10000));

        // The Douyin app refuses; an unknown request
        ShareICreator.INSTANCE.authorizePlatform(game, 1, "SharePlatformDouyin", "{\"permissions\":[\"user_info\"]}");
        assertEquals("user_info", ShareCommands.awaitIntent(10000).getStringExtra(d.EXTRA_SCOPE));
        // The app's refusal code -5 reaches the engine unchanged.
        assertTrue(ShareCommands.douyinAnswers("auth", -5, null).contains("onAuthorizePlatformCompleted false {\"code\":-5"));
        ShareICreator.INSTANCE.authorizePlatform(game, 7, "SharePlatformDouyin", null);
        assertEquals("onAuthorizePlatformCompleted false {\"code\":-204,\"message\":\"request is 7\"}", engineGot(5000));
    }

    @Test
    public void requestsTakeANewTokenWhenTheUserChanges() throws Exception {
        // The server's token is bound to the user; another user must fetch its own first
        System.setProperty("share.login.id", "player-2");
        // finally restores player-1 even if the assertion fails, so later tests keep the identity
        // setUp expects.
        try {
            ShareICreator.INSTANCE.authorizePlatform(game, 0, "SharePlatformDouyin", null);
            // The new user has no bound accounts, although player-1 bound douyin-k9 in another
            // test.
            assertEquals("onAuthorizePlatformCompleted true {\"authorizeAccounts\":[]}", engineGot(10000));
        } finally {
            System.setProperty("share.login.id", "player-1");
        }
    }
}
