/*
 * Sends get, post and download requests through HTTPS to the local servers. Each listener answer
 * goes into a queue as "code result", and each step polls for its own answer with a 5-second
 * timeout, so a missing answer gives null and fails the comparison.
 */
package com.tencent.grobot.api.system;

import com.tencent.grobot.GRobotTesting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import engine.GRobotCommands;
import engine.GRobotServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HTTPSTest {

    private static HTTPS.Listener into(BlockingQueue<String> answers) {
        return new HTTPS.BaseListener() {
            @Override
            public void onHttpResponse(int code, String result) {
                answers.add(code + " " + result);
            }
        };
    }

    @Test
    public void getPostAndDownloadReachTheServer() throws Exception {
        GRobotTesting.start();
        // Each step takes its answer before the next request, so the queue never holds more than
        // one.
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);

        GRobotServers.allowHost("page.example");
        HTTPS.get("https://api.example/v3/sdk/setting/whitelist_v2", into(answers));
        // After allowHost, the whitelist answer is the md5 of the host followed by "_nbValidHost".
        assertEquals("0 " + Encrypt.md5("page.example_nbValidHost"), answers.poll(5, TimeUnit.SECONDS));

        // The posted JSON must reach the server unchanged, including its non-ASCII text, as the
        // first entry in GRobotServers.reports.
        HTTPS.post("https://report.example/native/sdk/log/report", new JSONObject().put("msg", "组件更新"), into(answers));
        assertEquals("0 {\"code\":0}", answers.poll(5, TimeUnit.SECONDS));
        assertEquals("{\"msg\":\"组件更新\"}", GRobotServers.reports.get(0));

        byte[] pack = GRobotCommands.pack("k", "1");
        GRobotServers.publish("k", "1", pack, false);
        File target = File.createTempFile("pack", ".zip");
        // A published pack downloads with code 0 and the target path, byte for byte equal to the
        // pack.
        HTTPS.download("https://sdk.vendor.example/pack/k/1.zip", target.getPath(), into(answers));
        assertEquals("0 " + target.getPath(), answers.poll(5, TimeUnit.SECONDS));
        assertTrue(java.util.Arrays.equals(pack, Files.readAllBytes(target.toPath())));

        // A pack that was never published gives code -103, still with the target path.
        HTTPS.download("https://sdk.vendor.example/pack/none/1.zip", target.getPath(), into(answers));
        assertEquals("-103 " + target.getPath(), answers.poll(5, TimeUnit.SECONDS));
    }
}
