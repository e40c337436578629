/*
 * Stand-in for Oppo's Heytap push SDK com.heytap.msp.push.HeytapPushManager (not served): support check by
 * the device's maker, register/unRegister with the result on the given callback, the app notification
 * switch and the notification settings screen; answered by the stand-in device service
 * (standin.push.PushDevice).
 */
package com.heytap.msp.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;

import standin.push.PushDevice;

public class HeytapPushManager {
    static final String VENDOR = "oppo";
    private static volatile Context context;
    private static volatile ICallBackResultService callback;

    private HeytapPushManager() {
    }

    public static void init(Context context, boolean needLog) {
        HeytapPushManager.context = context.getApplicationContext();
    }

    public static boolean isSupportPush(Context context) {
        String maker = Build.MANUFACTURER;
        return "oppo".equalsIgnoreCase(maker) || "realme".equalsIgnoreCase(maker) || "oneplus".equalsIgnoreCase(maker);
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        final Context app = context.getApplicationContext();
        HeytapPushManager.context = app;
        HeytapPushManager.callback = callback;
        if (callback == null) return;
        final String packageName = app.getPackageName();
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            PushDevice.post(() -> callback.onError(-2, "appKey or appSecret is empty", packageName, null));
            return;
        }
        final String registerId = PushDevice.register(app, VENDOR);
        PushDevice.post(() -> callback.onRegister(0, registerId, packageName, null));
    }

    public static void unRegister() {
        final Context app = context;
        if (app == null) return;
        PushDevice.unregister(app, VENDOR);
        final ICallBackResultService last = callback;
        if (last != null) PushDevice.post(() -> last.onUnRegister(0, app.getPackageName(), null));
    }

    public static void enableAppNotificationSwitch(ISetAppNotificationCallBackService callback) {
        if (callback != null) PushDevice.post(() -> callback.onSetAppNotificationSwitch(0));
    }

    public static void openNotificationSettings() {
        final Context app = context;
        if (app == null) return;
        app.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
