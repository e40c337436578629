package com.fenretix.sdk.wepay.utils;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "WEBOX";

    private LogUtil() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
