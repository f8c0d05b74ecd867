/*
 * Checks that CoralReport sends records according to the report strategy and the network state.
 * Sent records appear as lines in coral_report.sent under the cache root, which sent() reads,
 * returning an empty list until the file is written. With a batch of 2 on wifi, the first record
 * is held until the second arrives. With no network, a real-time record and even commitAllData
 * send nothing until a network comes back.
 */
package com.tencent.coral.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.coral.CoralInitConfig;
import com.tencent.coral.CoralManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoralReportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each line of the file is one sent record, so its size counts the records sent so far.
     */
    private List<String> sent() throws Exception {
        File f = new File(tmp.getRoot(), "coral_report.sent");
        return f.exists() ? Files.readAllLines(f.toPath()) : Collections.emptyList();
    }

    @Test
    public void sendsByStrategyAndNetwork() throws Exception {
        CoralManager.init(RuntimeEnvironment.getApplication(), new CoralInitConfig.Builder().defaultSoLoader().build());
        CoralReport.setCacheRootDir(tmp.getRoot().getPath());
        CoralReport.setAppBizType("app1", 7);
        CoralReport.setClientInfo("{\"ver\":\"1\"}");
        CoralReport.notifyNetChange(NetworkType.kWifi);
        // Batch size 2: records are held until two are waiting, then both go out together.
        CoralReport.setReportStrategy(StrategyType.kBatch, 2);

        assertTrue(CoralReport.reportData(Collections.singletonMap("k", (Object) 1)));
        assertEquals(0, sent().size());
        assertTrue(CoralReport.reportData(Arrays.asList("a", "b")));
        assertEquals(2, sent().size());
        // Each sent line ends with tab-separated fields: the record kind, the biz name and number,
        // the client info and the payload as JSON.
        assertTrue(sent().get(0), sent().get(0).endsWith("\tdata\tapp1\t7\t{\"ver\":\"1\"}\t{\"k\":1}"));
        assertTrue(sent().get(1).endsWith("\t[\"a\",\"b\"]"));

        CoralReport.notifyNetChange(NetworkType.kNone);
        CoralReport.setReportStrategy(StrategyType.kRealTime, 0);
        assertTrue(CoralReport.reportMonitorData("m"));
        // With kNone, even an explicit commit leaves the held record unsent.
        CoralReport.commitAllData();
        assertEquals(2, sent().size());
        // The change to a network sends the held monitor record right away.
        CoralReport.notifyNetChange(NetworkType.kMobile);
        assertEquals(3, sent().size());
        assertTrue(sent().get(2).contains("\tmonitor\t"));
    }
}
