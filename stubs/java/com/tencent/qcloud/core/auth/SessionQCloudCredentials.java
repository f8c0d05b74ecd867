package com.tencent.qcloud.core.auth;

/** Stand-in (COS SDK core): temporary keys with their session token and window (s). */
public class SessionQCloudCredentials extends BasicQCloudCredentials {
    private final String token;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        super(secretId, secretKey, new String(Utils.encodeHex(Utils.hmacSha1(startTime + ";" + expiredTime, secretKey))),
                startTime + ";" + expiredTime);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
