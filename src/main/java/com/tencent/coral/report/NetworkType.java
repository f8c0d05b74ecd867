package com.tencent.coral.report;

/**
 * The network the device is on; with none, reported data waits.
 */
public enum NetworkType {
    kNone(0),
    kWifi(1),
    kMobile(2);

    private final int code;

    NetworkType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
