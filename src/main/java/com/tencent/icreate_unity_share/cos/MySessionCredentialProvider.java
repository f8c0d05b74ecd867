/*
 * Supplies COS credentials to the Tencent Cloud lifecycle provider from a temporary secret id, key
 * and optional session token, all fixed at construction. When a session token is present,
 * fetchNewCredentials returns session credentials with the supplied start and expiry times.
 * Otherwise it builds a sign-time window from the offset-corrected device clock and derives an
 * HMAC-SHA1 hex sign key for basic credentials.
 */
package com.tencent.icreate_unity_share.cos;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.BasicQCloudCredentials;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.auth.Utils;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.http.HttpConfiguration;

public class MySessionCredentialProvider extends BasicLifecycleCredentialProvider {
    private final String tmpSecretId;
    private final String tmpSecretKey;
    private final String sessionToken;
    private final long startTime;
    private final long expiredTime;
    /**
     * This duration uses the same unit as getDeviceTimeWithOffset and is added to now only when
     * there is no session token. It is public and mutable, so a change affects later fetches.
     */
    public static Long COS_KEY_DURATION = 300L;
    public MySessionCredentialProvider(String tmpSecretId, String tmpSecretKey, String sessionToken, long startTime, long expiredTime) {
        this.tmpSecretId = tmpSecretId;
        this.tmpSecretKey = tmpSecretKey;
        this.sessionToken = sessionToken;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }
    private String secretKey2SignKey(String secretKey, String keyDataSecond) {
        // Computes HMAC-SHA1 over the sign-time string and secret key and returns the digest as
        // hex text, passing through null when no digest is produced.
        byte[] signKeyByteArray = Utils.hmacSha1(keyDataSecond, secretKey);
        if (signKeyByteArray == null) {
            return null;
        }
        return new String(Utils.encodeHex(signKeyByteArray));
    }
    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
        // An empty token is treated like null. In that case the constructor's startTime and
        // expiredTime are unused.
        if (sessionToken != null && !sessionToken.isEmpty()) {
            return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
        }
        long nowTime = HttpConfiguration.getDeviceTimeWithOffset();
        long expiredTime = nowTime + COS_KEY_DURATION;
        // For example, now 1000 with a duration of 300 gives signTime "1000;1300", and that same
        // string is signed.
        String signTime = nowTime + ";" + expiredTime;
        String signKey = secretKey2SignKey(tmpSecretKey, signTime);
        return new BasicQCloudCredentials(tmpSecretId, tmpSecretKey, signKey, signTime);
    }
}
