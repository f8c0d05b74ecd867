package com.tencent.qcloud.core.http;

/** Stand-in (COS SDK core): the device's time in seconds. */
public final class HttpConfiguration {
    private HttpConfiguration() {
    }

    /**
     * The stub adds no offset and returns only the device clock in whole seconds, while the COS
     * SDK adds the gap it measured between the server's clock and the device's.
     */
    public static long getDeviceTimeWithOffset() {
        return System.currentTimeMillis() / 1000;
    }
}
