/*
 * Robolectric test of CoralManager.init with log and cache folders inside a temporary folder. Init
 * must report failure when the library loader returns false or no log config is given. On success
 * it must create both folders and keep the application Context.
 */
package com.tencent.coral;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.coral.log.LogConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CoralManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void initLoadsTheLibraryAndMakesTheFolders() {
        LogConfig logConfig = new LogConfig();
        logConfig.logDir = tmp.getRoot() + "/log";
        logConfig.cacheDir = tmp.getRoot() + "/cache";
        // A loader returning false makes init return false before any folder is made, as the next
        // check shows.
        assertFalse(CoralManager.init(RuntimeEnvironment.getApplication(),
                new CoralInitConfig.Builder().soLoader(() -> false).logConfig(logConfig).build()));
        assertFalse(new File(logConfig.logDir).exists());

        // With the default loader, init succeeds and creates both the log folder and the cache
        // folder.
        assertTrue(CoralManager.init(RuntimeEnvironment.getApplication(),
                new CoralInitConfig.Builder().defaultSoLoader().logConfig(logConfig).build()));
        assertTrue(new File(logConfig.logDir).isDirectory());
        assertTrue(new File(logConfig.cacheDir).isDirectory());
        // assertSame checks that CoralManager keeps the very application object it was given.
        assertSame(RuntimeEnvironment.getApplication(), CoralManager.getContext());
        // no folder to log into
        assertFalse(CoralManager.init(RuntimeEnvironment.getApplication(), new CoralInitConfig.Builder().build()));
    }
}
