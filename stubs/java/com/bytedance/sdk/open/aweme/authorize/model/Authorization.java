package com.bytedance.sdk.open.aweme.authorize.model;

/** Stand-in: the Douyin sign-in request and the app's answer (type 2). */
public final class Authorization {
    private Authorization() {
    }

    public static class Request {
        public String scope;
        public String state;
    }

    public static class Response extends com.bytedance.sdk.open.aweme.b.b.b {
        public String authCode;
        public String state;
        public String grantedPermissions;

        @Override
        public int getType() {
            return 2;
        }
    }
}
