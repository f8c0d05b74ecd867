package com.bytedance.sdk.open.aweme.b.b;

/** Stand-in: the Douyin SDK's answer of the app; error code 0 is success. */
public abstract class b {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
