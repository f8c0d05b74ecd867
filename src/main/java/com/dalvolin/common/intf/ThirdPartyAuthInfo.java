/*
 * Holds a third-party access token together with an optional refresh token, open id and expiry,
 * and can only be created through Builder because the constructor is private. The optional fields
 * are set on Builder with chained setters. Then build takes the access token and returns null when
 * StringUtils.isEmpty reports it empty, so every instance holds a token that passed that check.
 * toString masks both tokens through StringUtils.mask but prints openId unchanged.
 */
package com.dalvolin.common.intf;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sdk.common.base.util.StringUtils;

/**
 * 第三方用户认证信息
 */
public class ThirdPartyAuthInfo {

    @NonNull
    private final String accessToken;

    /**
     * 刷新token
     */
    @Nullable
    private final String refreshToken;

    @Nullable
    private final String openId;

    /**
     * 过期时间
     */
    private final long expiresIn;

    /**
     * Copies the Builder's values at build time, so later setter calls on the same Builder do not
     * change this instance.
     */
    private ThirdPartyAuthInfo(@NonNull String accessToken, @NonNull Builder builder) {
        super();
        this.accessToken = accessToken;
        this.refreshToken = builder.refreshToken;
        this.openId = builder.openId;
        this.expiresIn = builder.expiresIn;
    }

    @Override
    public String toString() {
        return "ThirdPartyAuthInfo{" +
            "accessToken='" + StringUtils.mask(accessToken) + '\'' +
            ", refreshToken='" + StringUtils.mask(refreshToken) + '\'' +
            ", openId='" + openId + '\'' +
            ", expiresIn=" + expiresIn +
            '}';
    }

    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    public String getRefreshToken() {
        return refreshToken;
    }

    @Nullable
    public String getOpenId() {
        return openId;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public static class Builder {
        @Nullable
        private String refreshToken;
        @Nullable
        private String openId;
        /**
         * Stays 0 when setExpiresIn is never called.
         */
        private long expiresIn;

        public Builder setOpenId(@Nullable String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setExpiresIn(long expiresIn) {
            this.expiresIn = expiresIn;
            return this;
        }

        public Builder setRefreshToken(@Nullable String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        @Nullable
        public ThirdPartyAuthInfo build(String accessToken) {
            if (StringUtils.isEmpty(accessToken)) {
                return null;
            }
            return new ThirdPartyAuthInfo(accessToken, this);
        }
    }


}
