package com.fenretix.sdk.wepay.utils;

import android.util.Log;

/**
 * Logs always, debug mode or not.
 */
public final class PLogUtil {

    public static final String TAG = "WBX-SDK";

    private PLogUtil() {
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, String.valueOf(msg), tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
