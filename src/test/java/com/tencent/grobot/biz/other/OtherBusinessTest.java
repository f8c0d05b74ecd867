/*
 * Opens and closes a third-party pack, m1, through OtherBusiness and checks the nbOpenCallback and
 * nbCloseCallback calls made to the engine. screens opens a config, counts the "screen:" entries
 * that AndroidHost.pump returns for 1.5 seconds, then closes the page. This shows that a cached
 * pack opens once instead of once from the cache and again after a download.
 */
package com.tencent.grobot.biz.other;

import android.app.Activity;

import com.tencent.grobot.GRobotTesting;
import com.tencent.grobot.api.CoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.AndroidHost;
import engine.GRobotCommands;
import engine.GRobotServers;

import static com.tencent.grobot.GRobotTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Third-party pages: OtherBusiness.open and close, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class OtherBusinessTest {

    @Test
    public void openShowsThePackOnceAndCloseEndsIt() throws Exception {
        GRobotTesting.start();
        GRobotServers.publish("m1", "1", GRobotCommands.pack("m1", "1"), false);
        GRobotServers.allowHost("sdk.vendor.example"); // the remote whitelist of page hosts
        String config = "{\"moduleId\":\"m1\",\"moduleName\":\"m1\",\"type\":0,"
                + "\"url\":\"https://sdk.vendor.example/pack/m1/1.zip\"}";
        StringBuilder engine = new StringBuilder();
        OtherBusiness.open(config);
        // calls() empties the record, so each round appends to the builder; the wait ends once the
        // open callback with code 0 has arrived.
        await("the page", () -> engine.append(GRobotTesting.calls()).toString().contains("nbOpenCallback(0, )"));
        Activity page = AndroidHost.top();
        assertTrue(page instanceof CoreActivity);

        OtherBusiness.close("m1");
        await("the close", page::isFinishing);
        // The close callback may already have been drained, so it is looked for in the same
        // accumulated text.
        assertTrue(engine.append(GRobotTesting.calls()).toString().contains("nbCloseCallback(0, )"));

        // the pack is cached now: one screen, not one for the cache and one for the download
        assertEquals(1, screens(config));

        // with its md5 a pack is kept for the next open, which shows it while a newer one is fetched
        for (String version : new String[]{"2", "3"}) {
            byte[] pack = GRobotCommands.pack("m1", version);
            GRobotServers.publish("m1", version, pack, false);
            // The config's pack name "1.zip" is replaced by the new version's name plus its md5;
            // each open still shows exactly one screen.
            assertEquals(1, screens(config.replace("1.zip\"}", version + ".zip\",\"md5\":\"" + GRobotServers.md5(pack) + "\"}")));
        }

        // An empty moduleId is rejected at once with code 1102.
        OtherBusiness.open("{\"moduleId\":\"\"}");
        assertTrue(GRobotTesting.calls().contains("nbOpenCallback(1102, moduleId/moduleName is empty)"));
    }

    /** The screens that one open shows within 1.5 s; the page is closed again. */
    private static int screens(String config) throws Exception {
        // Every pump entry starting with "screen:" is one screen shown during the 1.5-second
        // window.
        int screens = 0;
        OtherBusiness.open(config);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            for (String shown : AndroidHost.pump()) {
                screens += shown.startsWith("screen:") ? 1 : 0;
            }
            Thread.sleep(20);
        }
        // Closed and pumped again so the next open starts with no page up.
        OtherBusiness.close("m1");
        AndroidHost.pump();
        return screens;
    }
}
