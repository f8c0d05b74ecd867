package com.tencent.coral.report;

/**
 * How reported data is sent: each record at once, or in batches of the strategy value.
 */
public enum StrategyType {
    kRealTime(0),
    kBatch(1);

    private final int code;

    StrategyType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
