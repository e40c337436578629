/*
 * Wraps one named Flutter event channel and records the sink Dart is listening on. That lets
 * native code push events to it whenever a listener exists.
 */
package com.welmebex.plugins.push_manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

final class EventStream implements EventChannel.StreamHandler {

    /**
     * Null until Dart starts listening, and null again after cancel or destroy. Callers must check
     * for null before sending.
     */
    private @Nullable EventChannel.EventSink sink;
    private final EventChannel eventChannel;

    public EventStream(@NonNull BinaryMessenger representive, @NonNull String name) {
        this.eventChannel = new EventChannel(representive, name);
        this.eventChannel.setStreamHandler(this);
    }

    /**
     * Ends any open stream, then detaches the handler, so Dart sees the stream close before the
     * channel stops answering.
     */
    public void destroy() {
        if (this.sink != null) {
            this.sink.endOfStream();
        }
        this.sink = null;
        this.eventChannel.setStreamHandler(null);
    }

    public @Nullable EventChannel.EventSink getSink() {
        return this.sink;
    }

    @Override
    public void onCancel(Object arguments) {
        this.sink = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink sink) {
        this.sink = sink;
    }
}
