package com.welmebex.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the Dart side of an engine with the given plugins: sends method calls, listens on event
 * channels and opens the screens the calls start.
 */
public final class DartSide {
    private final BinaryMessenger dart;

    public DartSide(FlutterPlugin... plugins) throws Exception {
        // as Android does at start, each provider of the manifest is created (the installers among them)
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        for (FlutterPlugin plugin : plugins) {
            engine.getPlugins().add(plugin);
        }
        dart = engine.getDartExecutor().getDartSide();
    }

    /** The reply envelope: [value], [code, message, details], or null for not implemented. */
    public Object call(String channel, String method, Object arguments) {
        Object[] reply = {"no reply"};
        dart.send(channel, new MethodCall(method, arguments), r -> reply[0] = r);
        return reply[0];
    }

    /** Subscribes to an event channel; the list gets each event as it arrives. */
    public List<Object> listen(String channel) {
        List<Object> events = new ArrayList<>();
        dart.setMessageHandler(channel, (event, reply) -> events.add(event == null ? null : ((List<?>) event).get(0)));
        call(channel, "listen", null);
        return events;
    }

    /** Runs the main looper, and lets background work run, until the condition holds or 5 s passed. */
    public static void await(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(0);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Creates, starts and resumes the next activity that was started, or returns null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
