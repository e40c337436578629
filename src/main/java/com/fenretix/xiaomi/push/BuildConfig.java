package com.fenretix.xiaomi.push;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPID_FIELD_NAME = "EHK_XIAOMI_PUSH_APPID";
  public static final String APPKEY_FIELD_NAME = "EHK_XIAOMI_PUSH_APPKEY";
  public static final String LIBRARY_PACKAGE_NAME = "com.fenretix.xiaomi.push";
}
