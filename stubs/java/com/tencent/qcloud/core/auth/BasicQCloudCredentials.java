package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.http.HttpConfiguration;

/** Stand-in (COS SDK core): permanent keys with a sign key made for the window keyTime. */
public class BasicQCloudCredentials implements QCloudLifecycleCredentials {
    private final String secretId;
    private final String secretKey;
    private final String signKey;
    private final String keyTime;

    public BasicQCloudCredentials(String secretId, String secretKey, String signKey, String keyTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.signKey = signKey;
        this.keyTime = keyTime;
    }

    @Override
    public String getSecretId() {
        return secretId;
    }

    @Override
    public String getKeyTime() {
        return keyTime;
    }

    @Override
    public String getSignKey() {
        return signKey;
    }

    @Override
    public boolean isValid() {
        long now = HttpConfiguration.getDeviceTimeWithOffset();
        String[] window = keyTime.split(";");
        return now >= Long.parseLong(window[0]) && now < Long.parseLong(window[1]);
    }
}
