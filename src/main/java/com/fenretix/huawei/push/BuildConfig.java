package com.fenretix.huawei.push;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.fenretix.huawei.push";
    public static final String BUILD_TYPE = "release";
    public static final String HUAWEI_SERVICE_ACTION_VALUE = "com.huawei.hms.core.aidlservice";
}
