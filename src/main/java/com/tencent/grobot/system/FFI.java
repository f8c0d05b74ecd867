/*
 * Loads the native grobot_dynamic library when the class initializes and routes the app's log
 * output into the native Logger. init stores the parameter string. Then, once until release, it
 * attaches Salmons, opens the log under grobot/log and sends PatchLog and ApiLog through
 * delegateLog. fetchLogConfig asks the Logger to refresh its configuration from the stored
 * parameters. The Logger's callback updates the open mode, fallback H5 URL and extra parameters
 * that the three getters return. Console logging is turned on by a remote flag, the parameters or
 * their persisted copy, or the app's debuggable flag.
 */
package com.tencent.grobot.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.salmon.Salmons;
import com.tencent.grobot.Logger;
import com.tencent.grobot.api.BuildConfig;
import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.common.ApiLog;
import com.tencent.grobot.api.common.Const;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.sdkfix.impl.LogWithCache;
import com.tencent.grobot.sdkfix.impl.PatchLog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FFI {
    private static final String TAG = "FFI";
    private static final AtomicBoolean sIsInit;
    private static String msdkParams;
    private static final Logger.LogLevel[] logLevels;
    private static Logger.GalateaOpenMode curOpenMode = Logger.GalateaOpenMode.Default;
    private static String curFallbackH5Url = "";
    private static String curExtraParams = "";

    static {
        Log.i(TAG, "FFI class init");
        System.loadLibrary("grobot_dynamic");
    }

    static {
        sIsInit = new AtomicBoolean(false);
        // Maps android.util.Log priorities to logger levels.
        logLevels = new Logger.LogLevel[10];
        // Log priorities run from 2 to 7, so slots 0, 1, 8 and 9 keep this Info default.
        Arrays.fill(logLevels, Logger.LogLevel.Info);
        logLevels[Log.VERBOSE] = Logger.LogLevel.Verbose;
        logLevels[Log.DEBUG] = Logger.LogLevel.Debug;
        logLevels[Log.INFO] = Logger.LogLevel.Info;
        logLevels[Log.WARN] = Logger.LogLevel.Warn;
        logLevels[Log.ERROR] = Logger.LogLevel.Error;
        logLevels[Log.ASSERT] = Logger.LogLevel.Error;
    }

    public static void init(String params) {
        Log.i(TAG, "FFI init, sdk version:" + BuildConfig.FULL_VERSION_NAME);
        // Params are stored before the already-initialized check, so a repeated init still updates
        // them and the persisted console flag.
        if (params != null) {
            setMsdkParams(params);
        }
        if (sIsInit.get()) {
            Log.i(TAG, "FFI init, already init");
            return;
        }
        Context context = AppContexts.host();
        // Returning without setting the flag lets a later call retry once a host context exists.
        if (context == null) {
            Log.e(TAG, "FFI init with null context!");
            return;
        }
        Salmons.attachContext(context.getApplicationContext());
        // Computed once here and captured by the delegator. Later parameter changes do not affect
        // console output until release is called and init runs again.
        final boolean enableConsoleLog = getEnableLogFromParam() || isAppDebuggable();
        Log.i(TAG, "init logger, enableConsole:" + enableConsoleLog);
        Logger.InitLog(context, "settings_grobot", logDir(), enableConsoleLog);
        LogWithCache.LogDelegator logDelegator = (level, tag, msg, tr) -> delegateLog(enableConsoleLog, level, tag, msg, tr);
        PatchLog.setLogDelegator(logDelegator);
        ApiLog.setLogDelegator(logDelegator);
        sIsInit.set(true);
        Log.i(TAG, "init logger, set isInit to true");
    }

    private static void delegateLog(boolean enableConsoleLog, int level, String tag, String msg, Throwable tr) {
        // The message always goes to the native logger, with the stack trace appended when tr is
        // set. Logcat gets a copy only when console logging was off at init, and that copy omits
        // the throwable.
        if (tr != null) {
            String info = Log.getStackTraceString(tr);
            log(level, tag, msg + "\nthrowable:" + tr.getMessage() + "\n" + info);
        } else {
            log(level, tag, msg);
        }
        if (!enableConsoleLog) {
            Log.println(level, tag, msg);
        }
    }

    public static void release() {
        // Does nothing if init never completed. Otherwise it stops the logger so that a following
        // init can open it again.
        if (!sIsInit.get()) {
            return;
        }
        Logger.StopLog();
        Log.i(TAG, "release logger, set isInit to false");
        sIsInit.set(false);
    }

    public static void log(int level, String tag, String msg) {
        Logger.LogLevel logLevel;
        // Maps a Log priority to a Logger level. For example, Log.WARN (5) gives Warn, while 12 is
        // past the table and gives Info.
        if (logLevels.length > level) {
            logLevel = logLevels[level];
        } else {
            logLevel = Logger.LogLevel.Info;
        }
        Logger.Log(logLevel, tag, msg);
    }

    public static void fetchLogConfig(boolean enableConsoleLog, boolean usePrefetch) {
        if (msdkParams == null || msdkParams.isEmpty()) {
            return;
        }
        fetchLogConfigInner(msdkParams, enableConsoleLog, usePrefetch);
    }

    private static void fetchLogConfigInner(String params, boolean enableLog, boolean usePrefetch) {
        Logger.UpdateLogger(params, "Android", enableLog, Const.VERSION, usePrefetch,
                (mode, fallbackH5Url, enable, extraParams) -> onLoggerUpdated(mode, fallbackH5Url, enable, extraParams));
    }

    /**
     * Stores the values from the UpdateLogger callback. Until it runs, the getters return Default
     * and empty strings.
     */
    private static void onLoggerUpdated(Logger.GalateaOpenMode mode, String fallbackH5Url, boolean enable, String extraParams) {
        curOpenMode = mode;
        curFallbackH5Url = fallbackH5Url;
        curExtraParams = extraParams;
    }

    public static Logger.GalateaOpenMode GetCurOpenMode() {
        return curOpenMode;
    }

    public static String GetCurFallbackH5Url() {
        return curFallbackH5Url;
    }

    public static String GetCurFallbackExtraParams() {
        return curExtraParams;
    }

    private static String logDir() {
        Context context = AppContexts.host();
        if (context != null) {
            return Files.getInnerFilesDir("grobot" + File.separator + "log");
        }
        // Without a host context, the logger receives an empty directory path.
        return "";
    }

    public static void prefetchConfig(String params) {
        Logger.PrefetchLogger(params);
    }

    public static void setMsdkParams(String params) {
        // Assigned before getEnableLogFromParam so that the flag is parsed from these params. The
        // result is persisted so that a later run with no params can still read it.
        msdkParams = params;
        Context context = AppContexts.host();
        if (context != null) {
            boolean enable = getEnableLogFromParam();
            context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE).edit().putBoolean("grobot_last_param_enable_console_log", enable).apply();
        }
    }

    private static boolean getEnableLogFromParam() {
        // A remote XYForceDebugLog of 1 takes priority over every other source. Any other value,
        // including a non-numeric one, falls through to the checks below.
        String force = GRobot.getStringFromRemote("XYForceDebugLog");
        if (!TextUtils.isEmpty(force)) {
            try {
                if (Integer.parseInt(force) == 1) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        // With no params yet, the value saved by the last setMsdkParams is used, and it defaults
        // to false.
        if (msdkParams == null) {
            Context context = AppContexts.host();
            if (context != null) {
                SharedPreferences sp = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
                return sp.getBoolean("grobot_last_param_enable_console_log", false);
            }
            return false;
        }
        try {
            JSONObject obj = new JSONObject(msdkParams);
            // Only a debugLog value that reads "1" enables logging. A missing key gives false, and
            // so does invalid JSON, which is also logged.
            String debugLog = obj.optString("debugLog", "");
            return debugLog.equals("1");
        } catch (Exception ex) {
            Log.e(TAG, "Failed to parse params: " + ex.getMessage());
            return false;
        }
    }

    private static boolean isAppDebuggable() {
        Context context = AppContexts.host();
        if (context == null) {
            return false;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
