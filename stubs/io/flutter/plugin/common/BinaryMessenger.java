// Stand-in for the Flutter engine (io.flutter.plugin.common.BinaryMessenger): not served, written from its callers.
// In-process: messages are the objects themselves, not encoded bytes.
package io.flutter.plugin.common;

/** One end of the message pipe between Dart and the platform, by channel name. */
public interface BinaryMessenger {
    /** Sends to the handler that the other end set for this channel; with none, the reply is null. */
    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
