/*
 * Links the push library's callbacks to three Flutter event streams: new tokens, received messages
 * and clicked messages. Each callback looks up its stream's current sink and sends the payload
 * only if Dart is listening, so events that arrive with no listener are dropped, not queued.
 */
package com.welmebex.plugins.push_manager;

import android.util.Log;

import androidx.annotation.NonNull;

import com.fenretix.push.EhkPushManager;
import com.fenretix.push.base.EhkPushCallback;
import com.fenretix.push.base.PushPlatform;
import com.google.gson.Gson;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

final class PushManager implements EhkPushCallback<Map<String, Object>> {
    private static final String TAG = "PushManager";

    /**
     * Left package-private so the plugin's method handler can call the push library directly
     * through this field.
     */
    final @NonNull EhkPushManager impl;
    private final @NonNull EventStream newTokenEventStream;
    private final @NonNull EventStream messageReceivedEventStream;
    private final @NonNull EventStream messageClickedEventStream;
    private final Gson gson;

    public PushManager(@NonNull EventStream newTokenEventStream, @NonNull EventStream messageReceivedEventStream, @NonNull EventStream messageClickedEventStream) {
        this.gson = new Gson();
        this.impl = new EhkPushManager();
        this.newTokenEventStream = newTokenEventStream;
        this.messageReceivedEventStream = messageReceivedEventStream;
        this.messageClickedEventStream = messageClickedEventStream;
        // The callback is registered only when a push platform is available. With
        // PushPlatform.NONE no token or message event is ever forwarded.
        if (this.impl.getPlatform() != PushPlatform.NONE) {
            this.impl.setCallback(this);
        }
    }

    @Override
    public void onNewToken(String registrationId) {
        // If no Dart listener is attached, the sink is null and the token is discarded.
        EventChannel.EventSink sink = this.newTokenEventStream.getSink();
        if (sink != null) {
            sink.success(registrationId);
        }
    }

    @Override
    public void onMessageClicked(Map<String, Object> t) {
        // Logs the whole payload converted to JSON at debug level before it is forwarded.
        Log.d(TAG, "onMessageClicked" + " >>> " + gson.toJson(t));
        EventChannel.EventSink sink = this.messageClickedEventStream.getSink();
        if (sink != null) {
            sink.success(t);
        }
    }

    @Override
    public void onMessageReceived(Map<String, Object> t) {
        Log.d(TAG, "onMessageReceived" + " >>> " + gson.toJson(t));
        EventChannel.EventSink sink = this.messageReceivedEventStream.getSink();
        if (sink != null) {
            sink.success(t);
        }
    }
}
