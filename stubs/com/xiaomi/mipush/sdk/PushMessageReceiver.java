/*
 * Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.PushMessageReceiver (not served): the app's receiver
 * for ACTION; onReceive hands each broadcast of the stand-in device to its callback.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_METHOD = "standin.method";
    static final String EXTRA_PAYLOAD = "standin.payload";
    static final String REGISTER_RESULT = "registerResult";
    static final String ARRIVED = "notificationMessageArrived";
    static final String CLICKED = "notificationMessageClicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra(EXTRA_METHOD);
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        if (REGISTER_RESULT.equals(method)) onReceiveRegisterResult(context, (MiPushCommandMessage) payload);
        else if (ARRIVED.equals(method)) onNotificationMessageArrived(context, (MiPushMessage) payload);
        else if (CLICKED.equals(method)) onNotificationMessageClicked(context, (MiPushMessage) payload);
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
