/*
 * Stand-in for Vivo's push server (not part of the SDK): sends a notification message to this app; the
 * stand-in device reports it to the app's OpenClientPushMessageReceiver as arrived in the foreground and
 * shows it, and a tap on it reports the click to the same receiver. Nothing is sent while the app is not
 * registered or has push off, nor to an alias the app has not bound.
 */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.push.PushDevice;

public final class StandInPushServer {
    private static final AtomicLong IDS = new AtomicLong();

    private StandInPushServer() {
    }

    /** Sends to the app's regId, or to an alias when one is given; returns null when nothing was sent. */
    public static UPSNotificationMessage send(Context context, String alias, String title, String content, HashMap<String, String> params) {
        if (PushDevice.token(context, PushClient.VENDOR) == null || !PushDevice.isPushOn(context, PushClient.VENDOR)) return null;
        if (alias != null && !PushDevice.hasAlias(context, PushClient.VENDOR, alias)) return null;
        long id = IDS.incrementAndGet();
        UPSNotificationMessage message = new UPSNotificationMessage(id, title, content, null, params);
        PushDevice.toReceiver(context, new Intent(OpenClientPushMessageReceiver.ACTION)
                .putExtra(OpenClientPushMessageReceiver.EXTRA_METHOD, OpenClientPushMessageReceiver.ARRIVED)
                .putExtra(OpenClientPushMessageReceiver.EXTRA_PAYLOAD, message));
        PushDevice.notify(context, (int) id, title, content, new Intent(OpenClientPushMessageReceiver.ACTION)
                .putExtra(OpenClientPushMessageReceiver.EXTRA_METHOD, OpenClientPushMessageReceiver.CLICKED)
                .putExtra(OpenClientPushMessageReceiver.EXTRA_PAYLOAD, message));
        return message;
    }
}
