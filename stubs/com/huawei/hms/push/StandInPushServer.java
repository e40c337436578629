/*
 * Stand-in for Huawei's push server (not part of the SDK): sends a data message to this app (its token or
 * a topic); the stand-in device hands it to the app's HmsMessageService unless push is turned off.
 */
package com.huawei.hms.push;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.push.PushDevice;

public final class StandInPushServer {
    private StandInPushServer() {
    }

    /**
     * Sends to the app's token, or to a topic when one is given; returns the message sent, or null when
     * the app holds no token, has push turned off or has not subscribed the topic.
     */
    public static RemoteMessage send(Context context, String topic, Map<String, String> data) {
        String token = PushDevice.token(context, HmsMessaging.VENDOR);
        if (token == null || !PushDevice.isPushOn(context, HmsMessaging.VENDOR)) return null;
        if (topic != null && !PushDevice.hasAlias(context, HmsMessaging.VENDOR, topic)) return null;
        RemoteMessage message = new RemoteMessage(token, context.getPackageName(), UUID.randomUUID().toString(),
                new JSONObject(data).toString(), new HashMap<>(data), System.currentTimeMillis());
        PushDevice.toService(context, HmsMessageService.ACTION, HmsMessageService.class, s -> s.onMessageReceived(message));
        return message;
    }
}
