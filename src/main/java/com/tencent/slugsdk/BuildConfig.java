package com.tencent.slugsdk;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.tencent.slugsdk";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "estvPlayVideoHippy";
    public static final String FLAVOR_engine = "hippy";
    public static final String FLAVOR_playVdieo = "estvPlayVideo";
    public static final boolean USE_VIDEO_SDK = true;
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
}
