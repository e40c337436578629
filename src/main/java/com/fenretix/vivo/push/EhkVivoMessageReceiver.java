/*
 * Relays push SDK callbacks to the manager's shared binder: registration ids become onNewToken,
 * foreground notifications onMessageReceived, and clicks onMessageClicked, each dropped when the
 * binder reference is missing. The two pass-through message callbacks only serialize the message
 * with Gson inside try/catch and never reach the binder.
 */
package com.fenretix.vivo.push;

import android.content.Context;
import android.text.TextUtils;

import com.fenretix.utils.extentions.ObjectX;
import com.google.gson.Gson;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * Receives vivo push SDK callbacks and hands them to the shared binder of EhkVivoPushManager.INSTANCE,
 * which posts them to the app callback on the main thread.
 */
public class EhkVivoMessageReceiver extends OpenClientPushMessageReceiver {
    private static final String TAG = "EhkVivoMessageReceiver";
    /**
     * One Gson instance serves both pass-through callbacks; any exception during serialization is
     * caught and printed instead of escaping the SDK callback.
     */
    private final Gson gson = new Gson();

    @Override
    public void onReceiveRegId(Context context, String regId) {
        //获取regId后的回调
        EhkVivoPushManager.PushBinder binder = EhkVivoPushManager.INSTANCE.binder;

        if (!ObjectX.checkNotNull(binder)) return;

        // A null or empty regId is dropped here, and the binder applies the same empty check again
        // before caching it.
        if (TextUtils.isEmpty(regId)) return;

        binder.onNewToken(regId);
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        //透传消息的回调
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("onTransmissionMessage, ");
            builder.append(gson.toJson(message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onForegroundMessageArrived(UPSNotificationMessage message) {
        //前台收到通知消息的回调
        EhkVivoPushManager.PushBinder binder = EhkVivoPushManager.INSTANCE.binder;

        if (!ObjectX.checkNotNull(binder)) return;

        // The message is forwarded unconverted; the binder turns it into a map later, inside the
        // task it posts to the main executor.
        binder.onMessageReceived(message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        //消息被点击后的回调
        EhkVivoPushManager.PushBinder binder = EhkVivoPushManager.INSTANCE.binder;

        if (!ObjectX.checkNotNull(binder)) return;

        // Clicks take the same path as foreground messages but end in the app callback's
        // onMessageClicked.
        binder.onMessageClicked(message);
    }

    @Override
    public void onTransmissionMessageExpired(UnvarnishedMessage message) {
        //透传消息过期时的回调
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("onTransmissionMessageExpired, ");
            builder.append(gson.toJson(message));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
