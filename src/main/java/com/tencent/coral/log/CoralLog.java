/*
 * Public facade for the native logging component: every method forwards to the package-private
 * CoralNativeLog, which in turn calls the native manager. Upload methods take an OnResultListener
 * that CoralNativeLog keeps under a request id until native reports the result. The remaining
 * methods set the level, toggle console output, flush, query or merge log files, and write log
 * records.
 */
package com.tencent.coral.log;

public class CoralLog {

    public static void setLogLevel(LogLevel level) {
        CoralNativeLog.setLogLevel(level);
    }

    public static void enableConsoleLog(boolean enable) {
        CoralNativeLog.enableConsoleLog(enable);
    }

    public static void flushFileLog() {
        CoralNativeLog.flush();
    }

    /**
     * Receives the code and message that native passes back for one upload. It is invoked while
     * CoralNativeLog holds its class lock, so a slow listener delays other uploads and results.
     */
    public interface OnResultListener {

        void onResult(int code, String msg);
    }

    /**
     *
     * @param uin       用户的uin
     * @param reportId  上报ID
     * @param startTime 要上传的log的开始时间
     * @param endTime   要上传的log的结束时间
     */
    public static void uploadTaskLogFile(
            String uin,
            String reportId,
            long startTime,
            long endTime,
            OnResultListener listener) {
        // Parameters are reordered here: uin comes first in this signature but reportId comes
        // first in the forwarded call.
        CoralNativeLog.uploadTaskLogFile(reportId, uin, startTime, endTime, listener);
    }

    public static void uploadFile(
            String reportId,
            String uin,
            String fileName,
            String fileDesc,
            String logType,
            OnResultListener listener) {
        // Manual upload: autoUpload is false, bizType is fixed to "android" and extra is an empty
        // string.
        CoralNativeLog.uploadLogFile(false, reportId, uin, "android", fileName, fileDesc, "", logType, listener);
    }

    public static void autoUploadFile(
            String reportId,
            String uin,
            String fileName,
            String fileDesc,
            String logType,
            OnResultListener listener
    ) {
        // Automatic upload: autoUpload is true, and the current epoch milliseconds are sent as extra,
        // a decimal string, e.g. "1700000000000".
        CoralNativeLog.uploadLogFile(true, reportId, uin, "android", fileName, fileDesc,
                "" + System.currentTimeMillis(), logType, listener);
    }

    public static String getMergeFile(String[] logFile) {
        return CoralNativeLog.getMergeFile(logFile);
    }

    public static String getLastDaysFile(int days) {
        return CoralNativeLog.getLastDaysFile(days);
    }

    /**
     * The two-argument forms log the message as given; the Throwable forms append a newline and
     * the stack trace before writing.
     */
    public static void v(String tag, String msg) {
        CoralNativeLog.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        CoralNativeLog.v(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        CoralNativeLog.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        CoralNativeLog.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        CoralNativeLog.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        CoralNativeLog.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        CoralNativeLog.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        CoralNativeLog.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        CoralNativeLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        CoralNativeLog.e(tag, msg, tr);
    }
}
