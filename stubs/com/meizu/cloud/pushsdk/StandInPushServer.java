/*
 * Stand-in for Meizu's push server (not part of the SDK): sends a notification message to this app; the
 * stand-in device reports its arrival to the app's MzPushMessageReceiver and shows it, and a tap on it
 * reports the click to the same receiver. Nothing is sent while the app holds no push id or has push
 * off, nor to an alias the app has not subscribed.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import standin.push.PushDevice;

public final class StandInPushServer {
    private static final AtomicInteger NOTIFY_IDS = new AtomicInteger();

    private StandInPushServer() {
    }

    /** Sends to the app's push id, or to an alias when one is given; returns null when nothing was sent. */
    public static MzPushMessage send(Context context, String alias, String title, String content, String selfDefineContent) {
        if (PushDevice.token(context, PushManager.VENDOR) == null || !PushDevice.isPushOn(context, PushManager.VENDOR)) return null;
        if (alias != null && !PushDevice.hasAlias(context, PushManager.VENDOR, alias)) return null;
        MzPushMessage message = new MzPushMessage(UUID.randomUUID().toString(), title, content, selfDefineContent, NOTIFY_IDS.incrementAndGet());
        PushManager.answer(context, MzPushMessageReceiver.MESSAGE, MzPushMessageReceiver.ARRIVED, message);
        PushDevice.notify(context, message.getNotifyId(), title, content, new Intent(MzPushMessageReceiver.MESSAGE)
                .putExtra(MzPushMessageReceiver.EXTRA_METHOD, MzPushMessageReceiver.CLICKED)
                .putExtra(MzPushMessageReceiver.EXTRA_PAYLOAD, message));
        return message;
    }
}
