package com.tencent.grobot.api;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.grobot.api";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gcloud";
  public static final String BUILD_TIME = "2025/12/25 14:38";
  public static final String VERSION_NAME = "5.2.0";
  public static final String FULL_VERSION_NAME = "5.2.0.156";
  public static final boolean IS_GCLOUD = true;
}
