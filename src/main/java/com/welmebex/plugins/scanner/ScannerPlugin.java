/*
 * Connects Flutter calls to native QR screens. onAttachedToEngine registers one method channel and
 * three event channels, and onMethodCall routes "parse" and "scan" to helpers that start a native
 * screen and reply null at once. Outcomes arrive later through callbacks, which forward them as
 * string maps to the event sink Dart listens on. Each sink is stored by its stream handler on
 * listen and cleared on cancel or detach, so onAttachedToEngine must run before any call, and an
 * outcome that arrives with no listener is dropped.
 */
package com.welmebex.plugins.scanner;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.app.FlutterApplication;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Bridges the Dart "plugins.welmebex.com/SCANNER" method channel to the native scanner screens.
 * Each method call is answered at once. The scan, parse and pay-code outcomes are pushed later
 * through three event channels.
 */
public class ScannerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel methodChannel;
    private Context context;
    /**
     * The sinks are null until Dart subscribes to the matching event channel, and every callback
     * checks for null before sending.
     */
    private EventChannel.EventSink parseEvents;
    private EventChannel.EventSink scanEvents;
    private EventChannel.EventSink paycodeEvents;
    private EventChannel scanEventChannel;
    private EventChannel payCodeEventChannel;
    private EventChannel parseEventChannel;


    /**
     * Starts the image decoder screen for the "imagePath" argument using the application context;
     * the decode outcome goes only to the parse event sink.
     */
    private void callMethodWithParse(final MethodCall call, final MethodChannel.Result result) {
        final String imagePath = call.argument("imagePath");
        ScannerDecoderQrcodeActivity.toHere(this.context, imagePath, new IScannerResultCallback() {
            @Override
            public void onQrcodeResult(String status, String msg, String result) {
                if (null != parseEvents) {
                    // The callback's msg is sent under "result" and its third argument under
                    // "reason"; the scan callback uses the same mapping.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("status", status);
                    map.put("result", msg);
                    map.put("reason", result);
                    parseEvents.success(map);
                }
            }
        });
        // The reply is sent before any outcome exists, so Dart must already listen on the parse
        // event channel to receive the result.
        result.success(null);
    }

    private void callMethodWithScan(final MethodCall call, final MethodChannel.Result result) {
        // Uses the application context unless the application is a FlutterApplication with a
        // current activity, in which case that activity launches the screen.
        Context completionContext = context;
        if (completionContext.getApplicationContext() instanceof FlutterApplication) {
            Activity currentActivity = ((FlutterApplication) context.getApplicationContext()).getCurrentActivity();
            if (null != currentActivity) {
                completionContext = currentActivity;
            }
        }
        ///是否顶部滑出
        final Boolean isSlideInFormTop = call.argument("isSlideInFormTop");
        // The static flag is set before toHere is called; a missing or null argument gives false
        // through Boolean.TRUE.equals.
        ScannerCameraScanActivity.topInSlide = Boolean.TRUE.equals(isSlideInFormTop);
        ScannerCameraScanActivity.toHere(completionContext, new IScannerResultCallback() {
            @Override
            public void onQrcodeResult(String status, String msg, String result) {
                if (null != scanEvents) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("status", status);
                    map.put("result", msg);
                    map.put("reason", result);
                    scanEvents.success(map);
                }
            }
        }, new IScannerLaunchPayCode() {
            @Override
            public void onShowPayCode() {
                if (null != paycodeEvents) {
                    HashMap<String, String> map = new HashMap<>();
                    // The pay-code event carries an empty map, so only its arrival tells Dart
                    // anything.
                    paycodeEvents.success(map);
                }
            }
        });
        result.success(null);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        this.context = flutterPluginBinding.getApplicationContext();
        // All three event channels share the engine's messenger, and each handler only stores or
        // clears its own sink.
        scanEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "plugins.welmebex.com/SCANNER_SCAN_EVENT");
        scanEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                ScannerPlugin.this.scanEvents = events;
            }

            @Override
            public void onCancel(Object arguments) {
                ScannerPlugin.this.scanEvents = null;
            }
        });
        payCodeEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "plugins.welmebex.com/SCANNER_PAYCODE_EVENT");
        payCodeEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                ScannerPlugin.this.paycodeEvents = events;

            }

            @Override
            public void onCancel(Object arguments) {
                ScannerPlugin.this.paycodeEvents = null;
            }
        });
        parseEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "plugins.welmebex.com/SCANNER_PARSE_EVENT");
        parseEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                ScannerPlugin.this.parseEvents = events;
            }

            @Override
            public void onCancel(Object arguments) {
                ScannerPlugin.this.parseEvents = null;
            }
        });
        // The method channel is registered after the three stream handlers, so the sinks' handlers
        // exist before any call is dispatched.
        this.methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "plugins.welmebex.com/SCANNER");
        this.methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // With handlers and sinks cleared, callbacks from a screen that is still open find null
        // sinks and send nothing.
        this.methodChannel.setMethodCallHandler(null);
        this.scanEventChannel.setStreamHandler(null);
        this.payCodeEventChannel.setStreamHandler(null);
        this.parseEventChannel.setStreamHandler(null);
        this.parseEvents = null;
        this.scanEvents = null;
        this.paycodeEvents = null;
    }

    @Override
    public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
        // The decoder is initialised with the application context on every call before dispatch,
        // including calls for unknown methods.
        ScannerDecoder.INSTANCE.init(this.context);
        if (call.method.equals("parse")) {
            this.callMethodWithParse(call, result);
        } else if (call.method.equals("scan")) {
            this.callMethodWithScan(call, result);
        } else {
            // Any method name other than "parse" or "scan" gets notImplemented.
            result.notImplemented();
        }

    }


}
