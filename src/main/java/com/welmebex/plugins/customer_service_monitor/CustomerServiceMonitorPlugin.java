package com.welmebex.plugins.customer_service_monitor;

import androidx.annotation.NonNull;

import io.flutter.app.FlutterApplication;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Bridges the Flutter method channel to the customer service monitor.
 */
public class CustomerServiceMonitorPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    private FlutterApplication application;
    private CustomerServiceMonitorCompatImpl customerServiceMonitor;
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The application context must be a FlutterApplication, or this cast throws.
        application = (FlutterApplication) flutterPluginBinding.getApplicationContext();
        customerServiceMonitor = new CustomerServiceMonitorCompatImpl(application);
        // The channel name must match the one used on the Dart side.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "plugins.welmebex.com/CUSTOMER_SERVICE_MONITOR");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // Monitor is destroyed before the handler is detached.
        customerServiceMonitor.destroy();
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // setup replies true after configuring the monitor, launchCustomerService null once the page
        // is started. Unknown methods get notImplemented.
        if (call.method.equals("setup")) {
            customerServiceMonitor.setup(call);
            result.success(true);
        } else if (call.method.equals("launchCustomerService")) {
            customerServiceMonitor.launchCustomerService();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
