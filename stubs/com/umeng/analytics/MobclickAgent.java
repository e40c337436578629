package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng analytics' {@code com.umeng.analytics.MobclickAgent} (vendor service, not served):
 * the page and event reports are written to the log instead of being sent.
 */
public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onPageStart(String pageName) {
        Log.i(TAG, "page start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.i(TAG, "page end " + pageName);
    }

    public static void onEvent(Context context, String eventId, Map<String, ?> attributes) {
        Log.i(TAG, "event " + eventId + " " + attributes);
    }
}
