/*
 * Bridges the logging facade to the native manager. Log calls tag each record with a level and the
 * caller's thread name. Upload calls start a native upload, receive a request id and park the
 * listener in listenerMap under that id. When native finishes, CoralLogNativeManager forwards the
 * result to callUploadResult, which looks up the listener, invokes it and drops the entry. The
 * upload methods and the callback are all synchronized on the class, and that lock guards
 * listenerMap.
 */
package com.tencent.coral.log;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class CoralNativeLog {
    /**
     * Created lazily by the first upload; maps native request ids to the listener waiting on that
     * upload.
     */
    private static Map<Long, CoralLog.OnResultListener> listenerMap;

    public static synchronized void callUploadResult(long requestId, int code, String msg) {
        // Synchronized with the uploads: a result from native's thread waits until its listener is put.
        // A result that arrives before any upload has been registered is ignored.
        if (listenerMap == null) {
            return;
        }
        // Unknown ids, and ids whose result was already delivered, find no listener and are
        // dropped.
        CoralLog.OnResultListener listener = listenerMap.get(requestId);
        if (listener != null) {
            listener.onResult(code, msg);
            // Removed after delivery, so a second result for the same id finds nothing.
            listenerMap.remove(requestId);
        }
    }

    /**
     * Produces msg, a newline, then the stack text: for example, "read failed" becomes "read
     * failed\n" followed by the exception line and its frames.
     */
    private static String appendStackTrace(String msg, Throwable tr) {
        msg += "\n";
        return msg + Log.getStackTraceString(tr);
    }

    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = String.valueOf(pid);
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
                if (procInfo.pid == pid) {
                    String name = procInfo.processName;
                    //使用:分割进程名称，  返回对应的进程别名标注, 主进程默认用main 作为标识
                    if (!TextUtils.isEmpty(name)) {
                        String[] temp = name.split(":");
                        if (temp.length == 1) {
                            return "main";
                        }
                        if (temp.length == 2) {
                            return temp[1];
                        }
                    }
                }
            }
            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return processName;
    }

    public static void setLogLevel(LogLevel logLevel) {
        CoralLogNativeManager.setLogLevel(logLevel);
    }

    public static void enableConsoleLog(boolean enable) {
        CoralLogNativeManager.enableConsoleLog(enable);
    }

    public static String getMergeFile(String[] logFile) {
        return CoralLogNativeManager.getMergeFile(logFile);
    }

    public static String getLastDaysFile(int days) {
        return CoralLogNativeManager.getLastDaysFile(days);
    }

    public static boolean decompressFile(String dir, String desLogFileName) {
        return CoralLogNativeManager.decompressFile(dir, desLogFileName);
    }

    public static String getWritingFile() {
        return CoralLogNativeManager.getWritingFile();
    }

    public static synchronized void uploadLogFile(
            boolean autoUpload,
            String reportId,
            String uin,
            String bizType,
            String fileName,
            String fileDesc,
            String extra,
            String logType,
            CoralLog.OnResultListener listener) {
        // reportId, fileName, fileDesc and extra are replaced with empty strings when null; uin,
        // bizType and logType reach native unchanged.
        if (reportId == null) {
            reportId = "";
        }
        if (fileName == null) {
            fileName = "";
        }
        if (fileDesc == null) {
            fileDesc = "";
        }
        if (extra == null) {
            extra = "";
        }

        // The returned id is the one native later passes back to callUploadResult. The listener is
        // stored only after this call returns, while the class lock is still held.
        long requestId = CoralLogNativeManager.uploadLogFile(autoUpload, reportId, uin, bizType, fileName, fileDesc, extra, logType);
        if (listenerMap == null) {
            listenerMap = new HashMap<>();
        }

        // If an upload receives an id that is already in the map, this put replaces the earlier
        // listener.
        listenerMap.put(requestId, listener);
    }

    public static synchronized void uploadTaskLogFile(
            String reportId,
            String uin,
            long startTime,
            long endTime,
            CoralLog.OnResultListener listener) {
        // Unlike uploadLogFile, no null strings are normalized here; the arguments go to native as
        // given.
        long requestId = CoralLogNativeManager.uploadTaskLogFile(reportId, uin, startTime, endTime);
        if (listenerMap == null) {
            listenerMap = new HashMap<>();
        }

        listenerMap.put(requestId, listener);
    }

    //------------------------------default level log----------------------------
    public static void flush() {
        CoralLogNativeManager.flush();
    }

    public static void v(String tag, String msg) {
        // Each record carries the name of the thread that made the log call, read at the moment of
        // the call.
        CoralLogNativeManager.write(LogLevel.kVerbose, tag, msg, Thread.currentThread().getName());
    }

    public static void v(String tag, String msg, Throwable e) {
        // The Throwable variants differ only in passing the message through appendStackTrace
        // first.
        CoralLogNativeManager.write(LogLevel.kVerbose, tag, appendStackTrace(msg, e), Thread.currentThread().getName());
    }

    public static void d(String tag, String msg) {
        CoralLogNativeManager.write(LogLevel.kDebug, tag, msg, Thread.currentThread().getName());
    }

    public static void d(String tag, String msg, Throwable e) {
        CoralLogNativeManager.write(LogLevel.kDebug, tag, appendStackTrace(msg, e), Thread.currentThread().getName());
    }

    public static void i(String tag, String msg) {
        CoralLogNativeManager.write(LogLevel.kInfo, tag, msg, Thread.currentThread().getName());
    }

    public static void i(String tag, String msg, Throwable e) {
        CoralLogNativeManager.write(LogLevel.kInfo, tag, appendStackTrace(msg, e), Thread.currentThread().getName());
    }

    public static void w(String tag, String msg) {
        CoralLogNativeManager.write(LogLevel.kWarning, tag, msg, Thread.currentThread().getName());
    }

    public static void w(String tag, String msg, Throwable e) {
        CoralLogNativeManager.write(LogLevel.kWarning, tag, appendStackTrace(msg, e), Thread.currentThread().getName());
    }

    public static void e(String tag, String msg) {
        CoralLogNativeManager.write(LogLevel.kError, tag, msg, Thread.currentThread().getName());
    }

    public static void e(String tag, String msg, Throwable e) {
        CoralLogNativeManager.write(LogLevel.kError, tag, appendStackTrace(msg, e), Thread.currentThread().getName());
    }
}
