/*
 * Stand-in for Honor's push server (not part of the SDK): sends a data message to this app; the stand-in
 * device hands it to the app's HonorMessageService once the app holds a token.
 */
package com.hihonor.push.sdk;

import android.content.Context;

import java.util.concurrent.atomic.AtomicLong;

import standin.push.PushDevice;

public final class StandInPushServer {
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

    private StandInPushServer() {
    }

    /** Returns the message sent, or null when the app holds no token. */
    public static HonorPushDataMsg send(Context context, String data) {
        if (PushDevice.token(context, HonorPushClient.VENDOR) == null) return null;
        HonorPushDataMsg msg = new HonorPushDataMsg(IDS.incrementAndGet(), 0, data);
        PushDevice.toService(context, HonorMessageService.ACTION, HonorMessageService.class, s -> s.onMessageReceived(msg));
        return msg;
    }
}
