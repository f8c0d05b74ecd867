/*
 * Drives the GRobot facade the way the engine calls it, and checks what it shows and what it calls
 * back. Each test starts from GRobotTesting.start, which gives fresh servers and a new game
 * activity. GRobotServers publishes the packs a page loads, and await pumps AndroidHost and the
 * main looper until a page appears or ends. Calls back to the engine are drained from
 * GRobotCommands by calls(). engineCalls keeps them in the engine builder, so a call drained
 * during an earlier wait is still found later.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.api.CoreActivity;
import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.up.nb.core.NBBaseContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import engine.AndroidHost;
import engine.GRobotCommands;
import engine.GRobotServers;

import static com.tencent.grobot.GRobotTesting.await;
import static com.tencent.grobot.GRobotTesting.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's calls on the GRobot facade (GRobot -> GRobotImpl). */
@RunWith(RobolectricTestRunner.class)
public class GRobotImplTest {
    private Activity game;
    /**
     * takeCalls empties the record each time, so without this accumulated text a call drained
     * inside an await would be missing from a later check.
     */
    private final StringBuilder engine = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        game = GRobotTesting.start();
    }

    private String engineCalls() {
        engine.append(calls());
        return engine.toString();
    }

    /**
     * A page counts as shown only when the top activity is a CoreActivity and its fragment tagged
     * TAG_XY_FG is added; the activity can be on top before its fragment is.
     */
    private static boolean coreActivityShows() {
        Activity top = AndroidHost.top();
        return top instanceof CoreActivity
                && ((FragmentActivity) top).getSupportFragmentManager().findFragmentByTag("TAG_XY_FG") != null;
    }

    @Test
    public void showOpensTheServersPackInItsOwnScreenAndCloseEndsIt() throws Exception {
        // The pack is published under the key g1 followed by the session's oriented value hz.
        GRobotServers.publish("g1hz", "1", GRobotCommands.pack("GRobotSDK", "1"), false);
        GRobot.showNativeView("{\"gameId\":\"g1\",\"openId\":\"o1\",\"oriented\":\"hz\"}");
        await("the page", GRobotImplTest::coreActivityShows);
        assertTrue(GRobot.isShowing());
        assertTrue(engineCalls().contains("onGRobotShow()"));
        Activity page = AndroidHost.top();
        // A close intent for module m1 is not for this page; after the main looper has run it, the
        // page must still be alive.
        game.sendBroadcast(CoreActivityImpl.getCloseIntent(game, "m1")); // another page's close
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());

        GRobot.closeNativeView();
        // The close finishes the activity and reports onGRobotClose to the engine, possibly after
        // the facade has returned, hence the wait.
        await("the close", () -> page.isFinishing() && engineCalls().contains("onGRobotClose()"));
        assertFalse(GRobot.isShowing());
    }

    @Test
    public void showFallsBackToTheV1QueryAndReportsABadSession() throws Exception {
        // Published under g2 without the orientation suffix that the session asks for, yet the
        // page still appears through the V1 query.
        GRobotServers.publish("g2", "1", GRobotCommands.pack("GRobotSDK", "1"), false);
        GRobot.showNativeView("{\"gameId\":\"g2\",\"openId\":\"o1\",\"oriented\":\"hz\"}");
        await("the page from the V1 answer", GRobotImplTest::coreActivityShows);
        GRobot.closeNativeView();

        // An empty gameId is rejected at once with code 1001 to the engine, without any page.
        GRobot.showNativeView("{\"gameId\":\"\",\"openId\":\"o1\"}");
        assertTrue(engineCalls().contains("globalCallback(1001, EMPTY gameID or itopOpenID)"));
    }

    @Test
    public void withNoPackOnTheServerTheAssetPackShows() throws Exception {
        // Nothing is published for g0, so the pack bundled in the assets is the one shown.
        GRobot.showNativeView("{\"gameId\":\"g0\",\"openId\":\"o1\"}");
        await("the page of the asset pack", GRobotImplTest::coreActivityShows);
        GRobot.closeNativeView();
    }

    @Test
    public void aSlowQueryOpensTheLocalPackAfter500ms() throws Exception {
        String session = "{\"gameId\":\"g3\",\"openId\":\"o1\"}";
        GRobotServers.publish("g3", "1", GRobotCommands.pack("GRobotSDK", "1"), false);
        GRobot.showNativeView(session);
        await("the first page", GRobotImplTest::coreActivityShows);
        Activity first = AndroidHost.top();
        GRobot.closeNativeView();
        await("the close", first::isFinishing);

        // With 3000 ms added to every query, the version 1 pack stored by the first show must open
        // first. The page is expected within 2500 ms of the show, long before the 3000 ms query
        // answers.
        GRobotServers.queryDelayMs = 3000;
        GRobotServers.publish("g3", "2", GRobotCommands.pack("GRobotSDK", "2"), false);
        long start = System.currentTimeMillis();
        GRobot.showNativeView(session);
        // The new page must be a different activity from the closed first one.
        await("the local page", () -> AndroidHost.top() != first && coreActivityShows());
        assertTrue(System.currentTimeMillis() - start < 2500);
        GRobot.closeNativeView();
    }

    @Test
    public void popupAndEmbeddedPagesShowOverTheGameAndClose() throws Exception {
        // XYUseEmbedViewMode "0" makes the page a popup; the later config "{}" makes it an
        // embedded view in the game's own window.
        String popup = "{\"config\":{\"XYUseEmbedViewMode\":\"0\"}}";
        GRobotServers.config("g4", popup);
        GRobot.prefetchLogConfig(popup);
        GRobotServers.publish("g4", "1", GRobotCommands.pack("GRobotSDK", "1"), false);
        // newActivity 0 keeps the page over the game instead of in its own activity.
        GRobot.showNativeView("{\"gameId\":\"g4\",\"openId\":\"o1\",\"newActivity\":0}");
        await("the popup", GRobot::isShowing);
        assertTrue(engineCalls().contains("onGRobotShow()"));
        GRobot.closeNativeView();
        // Closing the popup reports reportClose to the engine as well as ending isShowing.
        await("the popup's end", () -> !GRobot.isShowing() && engineCalls().contains("reportClose()"));

        GRobotServers.config("g4", "{}");
        GRobot.prefetchLogConfig("{}");
        GRobot.showNativeView("{\"gameId\":\"g4\",\"openId\":\"o1\",\"newActivity\":0}");
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The embedded page is an NBBaseContainer tagged TAG_XY_FG inside the game's decor view.
        await("the embedded page", () -> decor.findViewWithTag("TAG_XY_FG") instanceof NBBaseContainer);
        assertTrue(GRobot.isShowing());
        // closeGCloudView also ends an embedded page and takes its view out of the decor.
        GRobot.closeGCloudView();
        await("the embedded page's end", () -> decor.findViewWithTag("TAG_XY_FG") == null);
        assertFalse(GRobot.isShowing());
    }

    @Test
    public void gcloudShowTakesTheEnginesAccountAndClosesThePageStillOpen() throws Exception {
        // Sets an account for channel 1; the session carries no openId, so the page has to use
        // this one.
        GRobotCommands.setAccount(1, "itop-1", "tok");
        GRobotServers.publish("g5hz", "1", GRobotCommands.pack("GRobotSDK", "1"), false);
        String session = "{\"gameId\":\"g5\",\"oriented\":\"hz\"}";
        GRobot.showNativeView(1, session);
        await("the page", GRobotImplTest::coreActivityShows);
        Activity first = AndroidHost.top();

        // A second show while the first page is open finishes the first and opens a new page.
        GRobot.showNativeView(1, session);
        await("the first page's end", first::isFinishing);
        await("the second page", () -> AndroidHost.top() != first && coreActivityShows());
        GRobot.closeGCloudView();
        // Cleared so the account does not carry over into other tests.
        GRobotCommands.setAccount(0, null, null);
    }

    @Test
    public void initPreloadsAForcedPackWithoutShowingAnything() throws Exception {
        // The true flag marks the pack as forced, which init fetches and stores under
        // url_module_GRobotSDK in settings_grobot.
        GRobotServers.publish("g6", "1", GRobotCommands.pack("GRobotSDK", "1"), true);
        GRobot.init("{\"gameId\":\"g6\",\"openId\":\"o1\"}");
        Context app = AndroidHost.app();
        await("the stored pack", () -> !app.getSharedPreferences("settings_grobot", 0)
                .getString("url_module_GRobotSDK", "").isEmpty());
        // Nothing was shown by the preload, and no 1003 callback reached the engine.
        assertTrue(AndroidHost.pump().isEmpty());
        assertFalse(engineCalls().contains("1003"));
    }

    @Test
    public void speechGlobalCallbackAndLoadSoGoThrough() throws Exception {
        List<String> heard = new ArrayList<>();
        // The listener gets the code and the text that OnSpeechToText passes in.
        VoiceService.setListener((code, text) -> heard.add(code + ":" + text));
        GRobot.OnSpeechToText("hello", 3);
        await("the text", () -> !heard.isEmpty());
        assertEquals("3:hello", heard.get(0));

        // A null message reaches the engine as an empty string.
        GRobot.onGlobalCallback(7, null);
        assertTrue(engineCalls().contains("globalCallback(7, )"));

        // libcoral.so is taken from the first directory of java.library.path; loadSo returns
        // nonzero on success and 0 for a missing path.
        String lib = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0], "libcoral.so").getPath();
        assertTrue(GRobot.loadSo(lib, 0) != 0);
        assertEquals(0, GRobot.loadSo("/no/such/lib.so", 0));
    }

    @Test
    public void printLogWritesIntoTheLogDir() throws Exception {
        // FFI is released first, in the state the last page's close leaves it, so initFFI has to
        // set it up again.
        com.tencent.grobot.system.FFI.release(); // as the last page's close leaves it
        GRobot.initFFI();
        GRobot.printLog(Log.WARN, "GRobotTest", "a line for the log file");
        // The log is stopped so the line is written out before the files are read.
        Logger.StopLog();
        File dir = new File(AndroidHost.app().getFilesDir(), "grobot/log");
        StringBuilder all = new StringBuilder();
        File[] files = dir.listFiles();
        assertNotNull(files);
        // The file name is not fixed, so every file in the directory is read and searched
        // together.
        for (File f : files) {
            if (f.isFile()) {
                all.append(new String(Files.readAllBytes(f.toPath())));
            }
        }
        assertTrue(all.toString(), all.toString().contains("a line for the log file"));
    }
}
