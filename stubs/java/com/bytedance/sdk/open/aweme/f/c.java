package com.bytedance.sdk.open.aweme.f;

import com.bytedance.sdk.open.aweme.b.b.b;

/** Stand-in: the Douyin app's answer to a share (type 4); b is the sub code. */
public class c extends b {
    public int b;

    @Override
    public int getType() {
        return 4;
    }
}
