package com.kwai.opensdk.sdk.openapi;

/** Stand-in: listener of the Kwai app's answers. */
public interface b {
    void onRespResult(com.kwai.opensdk.sdk.model.base.b resp);
}
