package com.bytedance.sdk.open.aweme.b.a;

import android.content.Intent;

/** Stand-in: the Douyin SDK's handler of the app's requests and answers. */
public interface a {
    void onReq(com.bytedance.sdk.open.aweme.b.b.a req);

    void onResp(com.bytedance.sdk.open.aweme.b.b.b resp);

    void onErrorIntent(Intent intent);
}
