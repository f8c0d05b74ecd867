/*
 * Static device-information getters, each returning an empty string without consulting the
 * activity or the platform, alongside constant field layouts for parsing the kernel's per-process
 * and system CPU statistics files.
 */
package com.tencent.slugsdk.util;

import android.app.Activity;

/**
 * 设备信息类
 */
public class SlugDevice {
    private static final String TAG = "SlugDevice";
    private static String model = null;

    /**
     * Each flag is a distinct single bit, so the flags can be OR-ed into one format entry per
     * field.
     */
    private static final int PROC_SPACE_TERM = 1 << 5;
    private static final int PROC_COMBINE = 1 << 8;
    private static final int PROC_PARENS = 1 << 9;
    private static final int PROC_OUT_LONG = 1 << 13;
    private static final int PROC_OUT_FLOAT = 1 << 14;

    // Field format for parsing /proc/self/stat
    private static final int[] PROCESS_STATS_FORMAT = new int[]{PROC_SPACE_TERM,
            PROC_SPACE_TERM | PROC_PARENS,
            PROC_SPACE_TERM, PROC_SPACE_TERM, PROC_SPACE_TERM, PROC_SPACE_TERM,
            PROC_SPACE_TERM, PROC_SPACE_TERM, PROC_SPACE_TERM,
            PROC_SPACE_TERM | PROC_OUT_LONG,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM | PROC_OUT_LONG,
            PROC_SPACE_TERM,
            PROC_SPACE_TERM | PROC_OUT_LONG,
            PROC_SPACE_TERM | PROC_OUT_LONG,
    };
    // Indices of utime and stime in the parsed process stats output.
    private static final int PROCESS_STAT_UTIME = 2;
    /**
     * The format marks four fields for long output, at format positions 9, 11, 13 and 14, so
     * results are numbered 0 to 3. Index 2 is format position 13, the fourteenth stat field
     * (utime), and index 3 is the fifteenth (stime).
     */
    private static final int PROCESS_STAT_STIME = 3;

    // Field format for parsing the cpu line of /proc/stat
    private static final int[] SYSTEM_CPU_FORMAT = new int[]{
            PROC_SPACE_TERM | PROC_COMBINE,
            PROC_SPACE_TERM | PROC_OUT_LONG,
            PROC_SPACE_TERM | PROC_OUT_LONG,
            PROC_SPACE_TERM | PROC_OUT_LONG,
            PROC_SPACE_TERM | PROC_OUT_LONG,
            PROC_SPACE_TERM | PROC_OUT_LONG,
            PROC_SPACE_TERM | PROC_OUT_LONG,
            PROC_SPACE_TERM | PROC_OUT_LONG,
    };

    /**
     * 获取设备的型号
     */
    public static String getDeviceModel() {
        return "";
    }

    /**
     * 获取设备的品牌
     */
    public static String getDeviceBrand() {
        return "";
    }

    /**
     * 获取设备的型号
     */
    public static String getModel() {
        return "";
    }

    /**
     * 获取操作系统的版本号
     */
    public static String getSystemVersion() {
        return "";
    }

    /**
     * 获取设备信息，当前始终为空
     *
     * @param activity 上下文
     * @return 空字符串
     */
    public static String getDeviceInfo(Activity activity) {
        return "";
    }

    private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2017;
}
