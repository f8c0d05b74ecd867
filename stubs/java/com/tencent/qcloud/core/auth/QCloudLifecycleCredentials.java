package com.tencent.qcloud.core.auth;

/** Stand-in (COS SDK core): keys with a time window "start;end" (s) and the sign key for it. */
public interface QCloudLifecycleCredentials extends QCloudCredentials {
    String getKeyTime();

    String getSignKey();

    boolean isValid();
}
