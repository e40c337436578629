/*
 * Stand-in for Oppo's Heytap push server (not part of the SDK): sends a data message to this app; the
 * stand-in device hands it to the app's message service (DataMessageCallbackService from Android 10 on,
 * CompatibleDataMessageCallbackService before) once the app is registered.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.heytap.msp.push.service.DataMessageCallbackService;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import standin.push.PushDevice;

public final class StandInPushServer {
    private static final AtomicInteger NOTIFY_IDS = new AtomicInteger();

    private StandInPushServer() {
    }

    /** Returns the message sent, or null when the app is not registered. */
    public static DataMessage send(Context context, String title, String content) {
        if (PushDevice.token(context, HeytapPushManager.VENDOR) == null) return null;
        final Context app = context.getApplicationContext();
        DataMessage message = new DataMessage(UUID.randomUUID().toString(), app.getPackageName(), title, content, NOTIFY_IDS.incrementAndGet());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PushDevice.toService(app, DataMessageCallbackService.ACTION, DataMessageCallbackService.class, s -> s.processMessage(app, message));
        } else {
            PushDevice.toService(app, CompatibleDataMessageCallbackService.ACTION, CompatibleDataMessageCallbackService.class, s -> s.processMessage(app, message));
        }
        return message;
    }
}
