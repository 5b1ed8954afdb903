package com.fenvolix.hvacr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.yunkongtools.app";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2.12";
  public static final int VERSION_CODE = 10212;

  public static final boolean LOG = false;
  public static final String AD_APPKEY = "YOUR_AD_APPKEY";
  public static final String BASE_URL = "https://api.coolservice.example";
}
