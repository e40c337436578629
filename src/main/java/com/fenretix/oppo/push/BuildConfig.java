package com.fenretix.oppo.push;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.fenretix.oppo.push";
  public static final String BUILD_TYPE = "release";
  public static final String APPKEY_FIELD_NAME = "EHK_OPPO_PUSH_APPKEY";
  public static final String APPSECRET_FIELD_NAME = "EHK_OPPO_PUSH_APPSECRET";
}
