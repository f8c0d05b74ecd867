/*
 * Follows a hotfix through SdkfixHelper. A patch published as version 7 for this build's
 * FULL_VERSION_NAME is fetched and applied by init with true followed by applyHotfix. init with
 * false applies the stored patch again. A further init with true leaves no active patch and
 * empties cur_active_patch_path.
 */
package com.tencent.grobot.api;

import android.content.Context;

import com.tencent.grobot.GRobotTesting;
import com.tencent.grobot.sdkfix.PatchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import engine.AndroidHost;
import engine.GRobotCommands;
import engine.GRobotServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkfixHelperTest {

    @Test
    public void aHotfixIsFetchedAppliedAndReappliedUntilPurged() throws Exception {
        GRobotTesting.start();
        Context app = AndroidHost.app();
        // The process name is set to the package name so that the helper sees the game's main
        // process.
        ShadowProcess.setProcessName(app.getPackageName()); // the game's main process
        GRobot.SdkInitExParams params = new GRobot.SdkInitExParams("g1", "o1", false);
        GRobotServers.publishPatch(BuildConfig.FULL_VERSION_NAME, "7", GRobotCommands.patch("7"));

        SdkfixHelper.init(app, params, true);
        SdkfixHelper.applyHotfix();
        // The active patch lives under grobot/patch/7, and the same path is stored in
        // settings_grobot.
        String dir = PatchManager.getActivePatchDir();
        assertTrue(dir, dir.endsWith("grobot/patch/7"));
        assertEquals("7", PatchManager.getPatchState().appliedVersion);
        assertEquals(dir, app.getSharedPreferences("settings_grobot", 0).getString("cur_active_patch_path", ""));

        // Without fetching, the version 7 patch saved by the first run is applied again.
        SdkfixHelper.init(app, params, false); // the next start applies the stored patch
        assertEquals("7", PatchManager.getPatchState().appliedVersion);

        // This run leaves no active patch dir and an empty stored path.
        SdkfixHelper.init(app, params, true);
        assertNull(PatchManager.getActivePatchDir());
        assertEquals("", app.getSharedPreferences("settings_grobot", 0).getString("cur_active_patch_path", ""));
    }
}
