/*
 * Stand-in for Xiaomi's push server (not part of the SDK): sends a notification message to this app; the
 * stand-in device reports its arrival to the app's PushMessageReceiver and shows it, and a tap on it
 * reports the click to the same receiver. Nothing is sent while the app is not registered or has push
 * paused, nor to an alias the app has not set.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import standin.push.PushDevice;

public final class StandInPushServer {
    private static final AtomicInteger NOTIFY_IDS = new AtomicInteger();

    private StandInPushServer() {
    }

    /** Sends to the app's regId, or to an alias when one is given; returns null when nothing was sent. */
    public static MiPushMessage send(Context context, String alias, String title, String description, String content, HashMap<String, String> extra) {
        if (PushDevice.token(context, MiPushClient.VENDOR) == null || !PushDevice.isPushOn(context, MiPushClient.VENDOR)) return null;
        if (alias != null && !PushDevice.hasAlias(context, MiPushClient.VENDOR, alias)) return null;
        int notifyId = NOTIFY_IDS.incrementAndGet();
        MiPushMessage message = new MiPushMessage(UUID.randomUUID().toString(), alias, title, description, content, notifyId, extra);
        PushDevice.toReceiver(context, new Intent(PushMessageReceiver.ACTION)
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.ARRIVED)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, message));
        PushDevice.notify(context, notifyId, title, description, new Intent(PushMessageReceiver.ACTION)
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, message));
        return message;
    }
}
