package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

/** Stand-in (COS SDK core): where the COS service gets its keys. */
public interface QCloudCredentialProvider {
    QCloudCredentials getCredentials() throws QCloudClientException;
}
