package com.tencent.grobot.sdkfix;

/** GRobot's hot-fix patches. */
public class PatchManager {
    private static volatile String sActivePatchDir;

    /** The folder of the patch in use, or null when none is applied. */
    public static String getActivePatchDir() {
        return sActivePatchDir;
    }
}
