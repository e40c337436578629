package com.fenretix.meizu.push;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.fenretix.meizu.push";
  public static final String BUILD_TYPE = "release";
  public static final String APPID_FIELD_NAME = "EHK_MEIZU_PUSH_APPID";
  public static final String APPKEY_FIELD_NAME = "EHK_MEIZU_PUSH_APPKEY";
}
