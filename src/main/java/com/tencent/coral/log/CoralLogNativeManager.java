package com.tencent.coral.log;

class CoralLogNativeManager {

    public static void setLogLevel(LogLevel level) {
        // Only the int code crosses into native. A null level throws NullPointerException here.
        setLogLevel(level.getCode());
    }

    public static void write(LogLevel priority, String tag, String msg, String threadName) {
        // A null priority throws NullPointerException before any native call.
        write(priority.getCode(), tag, msg, threadName);
    }

    // Called from native code when an upload finishes
    private static void onNativeLogUploadCallback(long requestId, int code, String msg) {
        CoralNativeLog.callUploadResult(requestId, code, msg);
    }


    private static native void write(int priority, String tag, String msg, String threadName);

    public static native String getLastDaysFile(int days);

    public static native String getMergeFile(String[] logFileList);

    public static native void enableConsoleLog(boolean enable);

    /**
     * @return the request id that is passed back in the upload callback
     */
    public static native long uploadLogFile(
            boolean autoUpload,
            String reportId,
            String uin,
            String bizType,
            String fileName,
            String fileDesc,
            String extra,
            String logType);

    /**
     * @return the request id that is passed back in the upload callback
     */
    public static native long uploadTaskLogFile(
            String reportId,
            String uin,
            long startTime,
            long endTime);

    private static native void setLogLevel(int level);

    public static native void flush();

    public static native boolean decompressFile(String srcLogFile, String desLogFile);

    public static native String getWritingFile();
}
