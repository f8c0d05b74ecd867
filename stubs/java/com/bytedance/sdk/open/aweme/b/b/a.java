package com.bytedance.sdk.open.aweme.b.b;

/** Stand-in: the Douyin SDK's request from the app. */
public abstract class a {
}
