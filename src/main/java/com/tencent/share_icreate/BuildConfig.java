package com.tencent.share_icreate;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String ICREATE_VERSION = "0.3.4";
    public static final String LIBRARY_PACKAGE_NAME = "com.tencent.share_icreate";
}
