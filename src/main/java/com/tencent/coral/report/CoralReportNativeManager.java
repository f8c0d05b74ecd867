/*
 * Holds the native reporting entry points. Where native expects an integer, a public overload
 * takes the StrategyType or NetworkType enum and passes its getCode value to a private native
 * method of the same name.
 */
package com.tencent.coral.report;

class CoralReportNativeManager {

    public static native void setClientInfo(String clientInfo);

    public static native void updateClientInfo(String clientInfo);

    private static native void setReportStrategy(int strategyType, int strategy);

    private static native void notifyNetChange(int networkType);

    public static void notifyNetChange(NetworkType networkType) {
        // Callers see only the enum; just its integer code crosses into native.
        notifyNetChange(networkType.getCode());
    }

    public static native void notifyAppLaunch();

    public static native void commitAllData();

    public static native void setAppBizType(String appId, int bizType);

    public static void setReportStrategy(StrategyType strategyType, int strategy) {
        setReportStrategy(strategyType.getCode(), strategy);
    }

    public static native boolean reportData(String dataStr);

    public static native boolean reportMonitorData(String dataStr);

    public static native void setCacheRootDir(String rootdir);
}
