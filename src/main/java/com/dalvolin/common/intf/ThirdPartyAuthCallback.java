package com.dalvolin.common.intf;

import androidx.annotation.Nullable;

/**
 * Receives a result code and the third-party auth info, which may be null.
 */
public interface ThirdPartyAuthCallback {
    void onThirdPartyAuth(int ret, @Nullable ThirdPartyAuthInfo info);
}
