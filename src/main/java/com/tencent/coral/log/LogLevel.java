package com.tencent.coral.log;

/**
 * Log levels; only the code crosses into native, where lines below the set level are dropped.
 */
public enum LogLevel {
    kVerbose(0),
    kDebug(1),
    kInfo(2),
    kWarning(3),
    kError(4);

    private final int code;

    LogLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
