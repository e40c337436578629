/*
 * Stand-in for Vivo Push's com.vivo.push.sdk.OpenClientPushMessageReceiver (not served): the app's receiver
 * for ACTION; onReceive hands each broadcast of the stand-in device to its callback.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_METHOD = "standin.method";
    public static final String EXTRA_PAYLOAD = "standin.payload";
    public static final String REG_ID = "regId";
    public static final String ARRIVED = "foregroundMessageArrived";
    public static final String CLICKED = "notificationMessageClicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra(EXTRA_METHOD);
        if (REG_ID.equals(method)) onReceiveRegId(context, intent.getStringExtra(EXTRA_PAYLOAD));
        else if (ARRIVED.equals(method)) onForegroundMessageArrived((UPSNotificationMessage) intent.getSerializableExtra(EXTRA_PAYLOAD));
        else if (CLICKED.equals(method)) onNotificationMessageClicked(context, (UPSNotificationMessage) intent.getSerializableExtra(EXTRA_PAYLOAD));
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }

    public void onForegroundMessageArrived(UPSNotificationMessage message) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onTransmissionMessageExpired(UnvarnishedMessage message) {
    }
}
