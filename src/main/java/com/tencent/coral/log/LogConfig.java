package com.tencent.coral.log;

/**
 * Where the log files go: logDir holds one log file a day, cacheDir the lines written but not yet flushed
 * (and the merged and uploaded copies). Both are read by the native init.
 */
public class LogConfig {

    public String logDir;

    public String cacheDir;
}
