/*
 * Exercises the CoralLog file logger under Robolectric. Each test first initialises CoralManager
 * with log and cache directories inside a fresh temporary folder, verbose level and console output
 * off. Tests write lines through CoralLog, then read files back: the current writing file after
 * flushFileLog, the day files gathered by getLastDaysFile and getMergeFile, the copy from
 * decompressFile, and the file named in an upload result. Upload results come through an
 * OnResultListener, so await blocks on a latch until that callback has filled in the code and
 * message.
 */
package com.tencent.coral.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.tencent.coral.CoralInitConfig;
import com.tencent.coral.CoralManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoralLogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LogConfig config;

    @Before
    public void init() {
        // Both directories sit under the rule's root, so every test starts with empty directories
        // and the writing file name starts with logDir + "/coral_".
        config = new LogConfig();
        config.logDir = tmp.getRoot() + "/log";
        config.cacheDir = tmp.getRoot() + "/cache";
        // Init is asserted here so that a failed start fails the set-up instead of surfacing as
        // confusing file assertions later.
        assertTrue(CoralManager.init(RuntimeEnvironment.getApplication(),
                new CoralInitConfig.Builder().defaultSoLoader().logConfig(config).build()));
        // kVerbose lets all five levels reach the file, and console output off keeps ShadowLog
        // empty until a test switches it on.
        CoralLog.setLogLevel(LogLevel.kVerbose);
        CoralLog.enableConsoleLog(false);
    }

    private static String read(String path) throws Exception {
        // Reads the whole file as UTF-8 and throws if it is missing, which is why callers guard
        // with an existence check where the file may not exist yet.
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    @Test
    public void logsEachLevelIntoTheFile() throws Exception {
        CoralLog.v("T", "verbose");
        CoralLog.d("T", "debug");
        CoralLog.i("T", "info");
        CoralLog.w("T", "warning");
        CoralLog.e("T", "error", new IllegalStateException("boom"));
        // With the level raised to kWarning, the following info line is filtered out and never
        // written, which the final assertFalse checks.
        CoralLog.setLogLevel(LogLevel.kWarning);
        CoralLog.i("T", "dropped");
        // Lines are held until flushed, so without this call the file need not contain any of
        // them.
        CoralLog.flushFileLog();
        String log = read(CoralNativeLog.getWritingFile());
        // The error line with a throwable carries the message, then a newline, then the
        // exception's class and message.
        for (String line : new String[] {"V/T", "verbose", "D/T", "debug", "I/T", "info", "W/T", "warning", "E/T",
                "error\njava.lang.IllegalStateException: boom"}) {
            assertTrue(line, log.contains(line));
        }
        assertFalse(log.contains("dropped"));
    }

    @Test
    public void linesWaitUntilFlushedAndGoToTheConsoleWhenOn() throws Exception {
        String writing = CoralNativeLog.getWritingFile();
        assertTrue(writing.startsWith(config.logDir + "/coral_"));
        CoralLog.i("Wait", "waiting line");
        // The existence check short-circuits the read: before the flush the file either does not
        // exist or lacks the line.
        assertFalse(new File(writing).exists() && read(writing).contains("waiting line"));
        // Console output is still off here, so nothing was sent to android.util.Log for this tag.
        assertTrue(ShadowLog.getLogsForTag("Wait").isEmpty());
        CoralLog.flushFileLog();
        assertTrue(read(writing).contains("waiting line"));

        CoralLog.enableConsoleLog(true);
        CoralLog.w("Console", "on the console");
        // w() goes to the console at Log.WARN with the message unchanged.
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("Console").get(0).type);
        assertEquals("on the console", ShadowLog.getLogsForTag("Console").get(0).msg);
    }

    @Test
    public void lastDaysFileAndMerge() throws Exception {
        // Builds the day file name for 2 * 86400000 ms (48 hours) earlier, formatted yyyyMMdd,
        // following the same coral_ pattern as the writing file.
        String old = config.logDir + "/coral_"
                + new java.text.SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis() - 2 * 86400000L) + ".log";
        Files.write(new File(old).toPath(), "two days ago\n".getBytes("UTF-8"));
        CoralLog.i("T", "today");

        // One day covers only today's file; four days also takes in the older file, and it comes
        // before today's lines.
        String one = read(CoralLog.getLastDaysFile(1));
        assertTrue(one.contains("today"));
        assertFalse(one.contains("two days ago"));
        String four = read(CoralLog.getLastDaysFile(4));
        assertTrue(four.indexOf("two days ago") < four.indexOf("today"));
        assertTrue(four.indexOf("two days ago") >= 0);

        // getMergeFile keeps the order of the given paths, so today's file first puts "today"
        // ahead of "two days ago"; a list of missing files yields an empty path.
        String merged = read(CoralLog.getMergeFile(new String[] {CoralNativeLog.getWritingFile(), old}));
        assertTrue(merged.indexOf("today") < merged.indexOf("two days ago"));
        assertEquals("", CoralLog.getMergeFile(new String[] {config.logDir + "/none.log"}));
    }

    @Test
    public void decompressCopiesTheFile() throws Exception {
        CoralLog.e("T", "kept");
        String out = tmp.getRoot() + "/out.log";
        // Returns true and writes a readable copy holding the error line; a missing source returns
        // false.
        assertTrue(CoralNativeLog.decompressFile(CoralNativeLog.getWritingFile(), out));
        assertTrue(read(out).contains("E/T"));
        assertFalse(CoralNativeLog.decompressFile(config.logDir + "/none.log", out));
    }

    /**
     * Stores the code as a string in result[0] and the message in result[1]; the assertion fails
     * if no callback arrives within 10 seconds.
     */
    private static String[] await(java.util.function.Consumer<CoralLog.OnResultListener> upload) throws Exception {
        String[] result = new String[2];
        CountDownLatch done = new CountDownLatch(1);
        upload.accept((code, msg) -> {
            result[0] = String.valueOf(code);
            result[1] = msg;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void uploadsAFileAndAnswersTheCaller() throws Exception {
        CoralLog.i("T", "to upload");
        String file = CoralNativeLog.getWritingFile();
        String[] r = await(l -> CoralLog.uploadFile("rep1", "uin1", file, "desc1", "type1", l));
        assertEquals("0", r[0]);
        assertTrue(r[1], r[1].contains("reportId=rep1 uin=uin1 bizType=android desc=desc1 extra= logType=type1 auto=0"));
        // The message names the file actually sent between " to " and ": reportId"; the + 4 skips
        // the four characters of " to ".
        String sent = r[1].substring(r[1].indexOf(" to ") + 4, r[1].indexOf(": reportId"));
        assertTrue(read(sent).contains("to upload"));

        r = await(l -> CoralLog.autoUploadFile("rep2", "uin2", file, "desc2", "type2", l));
        // The automatic upload puts a 13-digit number into extra and sets auto=1, where the manual
        // one leaves extra empty and auto=0.
        assertTrue(r[1], r[1].matches(".*desc=desc2 extra=\\d{13} logType=type2 auto=1"));

        // A bare file name is looked up in logDir; a missing file gives code -1 and a "no such
        // file" message with the full path.
        r = await(l -> CoralLog.uploadFile("rep3", "uin3", "none.log", "", "", l));
        assertEquals("-1", r[0]);
        assertTrue(r[1].startsWith("no such file: " + config.logDir + "/none.log"));
    }

    @Test
    public void uploadsTheLinesOfATimeSpan() throws Exception {
        CoralLog.i("T", "before");
        // The 30 ms sleeps keep the "before" and "after" lines outside the start..end span, so
        // only the middle line matches.
        Thread.sleep(30);
        long start = System.currentTimeMillis();
        CoralLog.i("T", "within");
        long end = System.currentTimeMillis();
        Thread.sleep(30);
        CoralLog.i("T", "after");
        String[] r = await(l -> CoralLog.uploadTaskLogFile("uin1", "rep1", start, end, l));
        assertEquals("0", r[0]);
        assertTrue(r[1], r[1].startsWith("uploaded 1 lines") && r[1].endsWith("reportId=rep1 uin=uin1"));
        String sent = read(r[1].substring(r[1].indexOf(" to ") + 4, r[1].indexOf(": reportId")));
        assertTrue(sent.contains("within") && !sent.contains("before") && !sent.contains("after"));

        // A span from 0 to 1000 ms holds no lines, so the upload fails with -1.
        r = await(l -> CoralLog.uploadTaskLogFile("uin1", "rep1", 0, 1000, l));
        assertEquals("-1", r[0]);
    }
}
