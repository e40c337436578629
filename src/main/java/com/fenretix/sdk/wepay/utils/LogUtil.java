package com.fenretix.sdk.wepay.utils;

/**
 * Logs of the tracker, only while the SDK is in debug mode.
 */
public final class LogUtil {

    public static final String TAG = "WBX-TRACKER";

    private LogUtil() {
    }

    public static void d(String msg) {
        DebugLogUtils.d(TAG, msg, null);
    }
}
