/*
 * Stand-in for Honor Push's com.hihonor.push.sdk.HonorPushClient (not served): support check by the
 * device's maker, init with automatic token issue to the app's HonorMessageService (through the stand-in
 * device service standin.push.PushDevice), and the notification-center switch, which only answers (the
 * stand-in shows no Honor notifications).
 */
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;

import standin.push.PushDevice;

public class HonorPushClient {
    static final String VENDOR = "honor";
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    volatile Context context;

    private HonorPushClient() {
    }

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    public void init(Context context, boolean isAutoInit) {
        this.context = context.getApplicationContext();
        if (!isAutoInit) return;
        final String token = PushDevice.register(this.context, VENDOR);
        PushDevice.toService(this.context, HonorMessageService.ACTION, HonorMessageService.class, s -> s.onNewToken(token));
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        if (callback != null) PushDevice.post(() -> callback.onSuccess(null));
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        if (callback != null) PushDevice.post(() -> callback.onSuccess(null));
    }
}
