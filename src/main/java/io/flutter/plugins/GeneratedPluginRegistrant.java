package io.flutter.plugins;

import androidx.annotation.NonNull;

import com.welmebex.plugins.push_manager.PushManagerPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/** Adds every plugin of the app to the engine, as the Flutter tool's generated registrant does. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new PushManagerPlugin());
    }
}
