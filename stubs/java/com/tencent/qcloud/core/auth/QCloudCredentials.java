package com.tencent.qcloud.core.auth;

/** Stand-in (COS SDK core): keys that sign COS requests. */
public interface QCloudCredentials {
    String getSecretId();
}
