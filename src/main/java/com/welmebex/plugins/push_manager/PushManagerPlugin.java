/*
 * Flutter plugin that exposes push features to Dart. When attached to an engine it opens one
 * method channel for commands and three event streams for push events, then builds a PushManager
 * over those streams. Commands in onMethodCall go straight to the push library, and most of them
 * reply true once the call returns. Detaching stops command handling and closes the three streams.
 */
package com.welmebex.plugins.push_manager;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenretix.push.base.PushPlatform;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PushManagerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String TAG = "PushManagerPlugin";

    private Context applicationContext;
    private PushManager pm;

    private MethodChannel methodChannel;
    private EventStream newTokenEventStream;
    private EventStream messageReceivedEventStream;
    private EventStream messageClickedEventStream;

    /**
     * The streams must exist before the PushManager is built, because its constructor may register
     * for callbacks right away.
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        this.applicationContext = flutterPluginBinding.getApplicationContext();

        this.methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "plugins.welmebex.com/PUSH_MANAGER");
        this.methodChannel.setMethodCallHandler(this);

        this.newTokenEventStream = new EventStream(flutterPluginBinding.getBinaryMessenger(), "plugins.welmebex.com/PUSH_MANAGER_EVENT:NEW_TOKEN");
        this.messageReceivedEventStream = new EventStream(flutterPluginBinding.getBinaryMessenger(), "plugins.welmebex.com/PUSH_MANAGER_EVENT:MESSAGE_RECEIVED");
        this.messageClickedEventStream = new EventStream(flutterPluginBinding.getBinaryMessenger(), "plugins.welmebex.com/PUSH_MANAGER_EVENT:MESSAGE_CLICKED");

        // The PushManager is created on every attach, and its constructor registers the callback
        // whenever a platform is present.
        this.pm = new PushManager(this.newTokenEventStream, this.messageReceivedEventStream, this.messageClickedEventStream);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Clears the command handler first so that no new calls reach pm. Destroying each stream
        // then closes any open Dart listener.
        this.methodChannel.setMethodCallHandler(null);
        this.newTokenEventStream.destroy();
        this.messageReceivedEventStream.destroy();
        this.messageClickedEventStream.destroy();
    }

    /**
     * Each case calls the push library and replies once. "true" means only that the call returned,
     * not that the push service accepted it.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Log.d(PushManagerPlugin.TAG, "onMethodCall" + " >>> " + call.method);
        switch (call.method) {
            case "initialize":
                pm.impl.initialize();
                result.success(true);
                break;
            // Sends the platform's enum name, or an empty string when no platform exists, so Dart
            // can test for empty instead of a special name.
            case "getPlatform":
                PushPlatform platform = pm.impl.getPlatform();
                if (platform != PushPlatform.NONE) {
                    result.success(platform.name());
                } else {
                    result.success("");
                }
                break;
            case "startPush":
                pm.impl.startPush();
                result.success(true);
                break;
            case "stopPush":
                pm.impl.stopPush();
                result.success(true);
                break;
            // call.arguments is cast without checks, so a Dart call that sends a non-String value
            // throws ClassCastException here.
            case "setAlias":
                pm.impl.setAlias((String) call.arguments);
                result.success(true);
                break;
            case "clearAlias":
                pm.impl.clearAlias((String) call.arguments);
                result.success(true);
                break;
            case "setBadge":
                pm.impl.setBadge((Integer) call.arguments);
                result.success(true);
                break;
            case "openNotificationSettings":
                pm.impl.openNotificationSettings();
                // The reply is true only for the one platform value compared here. For any other
                // platform it is false, even though the settings call was still made.
                result.success(pm.impl.getPlatform() == PushPlatform.OPPO);
                break;
            // Any unknown method name gets notImplemented, which Dart receives as a
            // MissingPluginException.
            default:
                result.notImplemented();
        }
    }
}
