package io.flutter.plugins;

import androidx.annotation.NonNull;

import com.welmebex.plugins.customer_service_monitor.CustomerServiceMonitorPlugin;
import com.welmebex.plugins.push_manager.PushManagerPlugin;
import com.welmebex.plugins.scanner.ScannerPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/** Adds every plugin of the app to the engine, as the Flutter tool's generated registrant does. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new CustomerServiceMonitorPlugin());
        flutterEngine.getPlugins().add(new PushManagerPlugin());
        flutterEngine.getPlugins().add(new ScannerPlugin());
    }
}
