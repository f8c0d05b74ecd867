package engine;

import com.tencent.coral.CoralInitConfig;
import com.tencent.coral.CoralManager;
import com.tencent.coral.log.CoralLog;
import com.tencent.coral.log.LogConfig;
import com.tencent.coral.log.LogLevel;
import com.tencent.coral.report.CoralReport;
import com.tencent.coral.report.NetworkType;
import com.tencent.coral.report.StrategyType;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The engine's Coral calls (stand-in for the host, until GRobot's logger set-up starts CoralManager.init):
 * init, logging at each level, flush, console, last days, merge, uploads and reports.
 */
public class CoralCommands implements EngineHost.Commands {

    private static String lines(String path) throws Exception {
        if (path == null || path.isEmpty() || !new File(path).exists()) {
            return "\"" + path + "\"";
        }
        return path + " " + Files.readAllLines(new File(path).toPath());
    }

    private interface Upload {
        void start(CoralLog.OnResultListener listener);
    }

    private static String await(Upload upload) throws Exception {
        String[] result = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        upload.start((code, msg) -> {
            result[0] = code + " " + msg;
            done.countDown();
        });
        return done.await(10, TimeUnit.SECONDS) ? result[0] : "no answer";
    }

    private static String[] file(String[] a) {
        if (a[2].matches("\\d+")) {
            a[2] = CoralLog.getLastDaysFile(Integer.parseInt(a[2]));
        }
        return a;
    }

    private static String sent() throws Exception {
        File f = new File(AndroidHost.app().getFilesDir(), "coral/report/coral_report.sent");
        return "outbox: " + (f.exists() ? Files.readAllLines(f.toPath()).size() : 0) + " records";
    }

    @Override
    public void register(Map<String, EngineHost.Command> commands) {
        // coral.init [own|none|failing]: log files under the app's files folder, waiting lines under its cache
        // folder; the library loaded by the default loader, the engine's own loader, none, or a loader that fails
        commands.put("coral.init", args -> {
            LogConfig config = new LogConfig();
            config.logDir = new File(AndroidHost.app().getFilesDir(), "coral/log").getPath();
            config.cacheDir = new File(AndroidHost.app().getCacheDir(), "coral").getPath();
            CoralInitConfig.Builder builder = new CoralInitConfig.Builder().logConfig(config);
            switch (args) {
                case "own": builder.soLoader(() -> {
                    System.loadLibrary("coral");
                    return true;
                }); break;
                case "none": break;
                case "failing": builder.soLoader(() -> false); break;
                default: builder.defaultSoLoader(); break;
            }
            try {
                return "init " + CoralManager.init(AndroidHost.app(), builder.build()) + ", " + config.logDir;
            } catch (UnsatisfiedLinkError e) {
                return "threw " + e;
            }
        });
        // coral.log <v|d|i|w|e> <tag> <message>
        commands.put("coral.log", args -> {
            String[] a = args.split(" ", 3);
            switch (a[0]) {
                case "v": CoralLog.v(a[1], a[2]); break;
                case "d": CoralLog.d(a[1], a[2]); break;
                case "i": CoralLog.i(a[1], a[2]); break;
                case "w": CoralLog.w(a[1], a[2]); break;
                default: CoralLog.e(a[1], a[2]); break;
            }
            return "logged";
        });
        // coral.level <kVerbose|kDebug|kInfo|kWarning|kError>
        commands.put("coral.level", args -> {
            CoralLog.setLogLevel(LogLevel.valueOf(args));
            return "level " + args;
        });
        commands.put("coral.console", args -> {
            CoralLog.enableConsoleLog("on".equals(args));
            return "console " + args;
        });
        commands.put("coral.flush", args -> {
            CoralLog.flushFileLog();
            return "flushed";
        });
        // coral.lastdays <days>: the merged file of the last days and its lines
        commands.put("coral.lastdays", args -> lines(CoralLog.getLastDaysFile(Integer.parseInt(args))));
        // coral.merge <file> <file>...: names under the log folder or full paths
        commands.put("coral.merge", args -> lines(CoralLog.getMergeFile(args.split(" "))));
        // coral.upload <reportId> <uin> <file, or a number of last days> <desc> <logType>;
        // coral.autoupload: the same, automatic
        commands.put("coral.upload", args -> {
            String[] a = file(args.split(" "));
            return await(l -> CoralLog.uploadFile(a[0], a[1], a[2], a[3], a[4], l));
        });
        commands.put("coral.autoupload", args -> {
            String[] a = file(args.split(" "));
            return await(l -> CoralLog.autoUploadFile(a[0], a[1], a[2], a[3], a[4], l));
        });
        // coral.uploadtask <uin> <reportId> <seconds back>: the log lines of that span up to now
        commands.put("coral.uploadtask", args -> {
            String[] a = args.split(" ");
            long now = System.currentTimeMillis();
            return await(l -> CoralLog.uploadTaskLogFile(a[0], a[1], now - Long.parseLong(a[2]) * 1000, now, l));
        });
        // coral.report.init <appId> <bizType> <clientInfo>: the report cache under the app's files folder
        commands.put("coral.report.init", args -> {
            String[] a = args.split(" ", 3);
            CoralReport.setCacheRootDir(new File(AndroidHost.app().getFilesDir(), "coral/report").getPath());
            CoralReport.setAppBizType(a[0], Integer.parseInt(a[1]));
            CoralReport.setClientInfo(a[2]);
            CoralReport.notifyAppLaunch();
            return sent();
        });
        // coral.report.strategy <kRealTime|kBatch> <count>
        commands.put("coral.report.strategy", args -> {
            String[] a = args.split(" ");
            CoralReport.setReportStrategy(StrategyType.valueOf(a[0]), Integer.parseInt(a[1]));
            return "strategy " + args;
        });
        commands.put("coral.report.net", args -> {
            CoralReport.notifyNetChange(NetworkType.valueOf(args));
            return sent();
        });
        commands.put("coral.report", args -> CoralReport.reportData(args) + ", " + sent());
        commands.put("coral.report.monitor", args -> CoralReport.reportMonitorData(args) + ", " + sent());
        commands.put("coral.report.commit", args -> {
            CoralReport.commitAllData();
            return sent();
        });
    }
}
