package com.tencent.grobot.sdkfix;

import com.tencent.grobot.sdkfix.bean.PatchState;

/** GRobot's hot-fix patches. */
public class PatchManager {
    private static volatile String sActivePatchDir;
    private static volatile PatchState sState;

    /** What init was given and the patch applied; null before init. */
    public static PatchState getPatchState() {
        return sState;
    }

    /** The folder of the patch in use, or null when none is applied. */
    public static String getActivePatchDir() {
        return sActivePatchDir;
    }
}
