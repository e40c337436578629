package com.fenretix.sdk.wepay.utils;

import android.util.Log;

import com.fenretix.sdk.wepay.WbxSdkConstants;

/**
 * Logs only while the SDK is in debug mode (WalletPay.setDebug).
 */
public final class DebugLogUtils {

    public static final String TAG = "WBX-SDK";

    private DebugLogUtils() {
    }

    public static void d(String msg) {
        d(TAG, msg, null);
    }

    public static void i(String msg) {
        i(TAG, msg, null);
    }

    public static void w(String msg) {
        w(TAG, msg, null);
    }

    public static void e(String msg) {
        e(TAG, msg, null);
    }

    public static void w(String msg, Throwable tr) {
        w(TAG, msg, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (WbxSdkConstants.GlobalConfig.isDebug()) Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (WbxSdkConstants.GlobalConfig.isDebug()) Log.i(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (WbxSdkConstants.GlobalConfig.isDebug()) Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (WbxSdkConstants.GlobalConfig.isDebug()) Log.e(tag, String.valueOf(msg), tr);
    }
}
