package com.welmebex.ehb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.welmebex.server.WalletServer;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The start command: boots the app from its manifest, launches the launcher activity and plays the
 * Dart side. {@code -Dcalls='[["channel","method",arguments],...]'} are sent in order; each reply and
 * each event prints as one JSON line; a screen that a call opens is saved as a PNG in
 * {@code -Dscreens} (default target/screens). "listen" on an event channel subscribes to it.
 * The wallet server's stand-in runs on 127.0.0.1 meanwhile; a call on the channel "merchant" plays
 * the merchant's back end: it posts its arguments to the server path that it names as its method;
 * "${field}" in a later call stands for that field of the merchant's last reply that had it (the
 * order's token, say).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String calls = System.getProperty("calls");
        if (calls != null) {
            run(new JSONArray(calls), System.out, new File(System.getProperty("screens", "target/screens")));
        }
    }

    static void run(JSONArray calls, PrintStream out, File screens) throws Exception {
        WalletServer server = WalletServer.start().useForSdk();
        try {
            run(calls, out, screens, server);
        } finally {
            server.stop();
        }
    }

    private static void run(JSONArray calls, PrintStream out, File screens, WalletServer server) throws Exception {
        // frames run only as the clock moves: a screen that animates without end can't hold up the main looper
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // the device's Android id, which the SDK's device number is
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // as Android does at start, each provider of the manifest is created (the installers among them)
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // the user allows each prompt: every permission of the manifest is granted
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FlutterActivity main = (FlutterActivity) launch(launcher);
        BinaryMessenger dart = main.getFlutterEngine().getDartExecutor().getDartSide();
        Map<String, String> merchant = new HashMap<>();
        for (int i = 0; i < calls.length(); i++) {
            String text = calls.getJSONArray(i).toString();
            for (Map.Entry<String, String> field : merchant.entrySet()) {
                text = text.replace("${" + field.getKey() + "}", field.getValue());
            }
            JSONArray call = new JSONArray(text);
            String channel = call.getString(0), method = call.getString(1);
            if (channel.equals("merchant")) {
                JSONObject reply = post(server.getBaseUrl() + method, call.optJSONObject(2));
                for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merchant.put(key, reply.getString(key));
                }
                out.println(line(channel, method, Arrays.asList(reply), "success", null));
                continue;
            }
            dart.setMessageHandler(channel, (event, reply) -> out.println(line(channel, null, event, "event", "endOfStream")));
            AtomicBoolean replied = new AtomicBoolean();
            dart.send(channel, new MethodCall(method, toJava(call.opt(2))), reply -> {
                replied.set(true);
                out.println(line(channel, method, reply, "success", "notImplemented"));
            });
            long until = System.currentTimeMillis() + Long.getLong("wait", 2000);
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            } while (!replied.get() && System.currentTimeMillis() < until && sleep());
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null) {
                    Activity screen = launch(started);
                    File png = new File(screens, (i + 1) + "-" + method + ".png");
                    save(screen.getWindow().getDecorView(), png);
                    out.println(new JSONObject().put("screen", screen.getClass().getName()).put("png", png.getPath()).toString().replace("\\/", "/"));
                }
            }
        }
        // late events (what a camera screen scans, say) print for as long again
        for (long until = System.currentTimeMillis() + Long.getLong("wait", 2000); System.currentTimeMillis() < until && sleep(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream stream = connection.getOutputStream()) {
            stream.write(String.valueOf(body != null ? body : new JSONObject()).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream stream = connection.getInputStream()) {
            return new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(10);
        return true;
    }

    private static void save(View view, File png) throws Exception {
        png.getParentFile().mkdirs();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** One line: the envelope [value], [code, message, details] or null, under the given keys. */
    private static String line(String channel, String method, Object envelope, String valueKey, String nullKey) {
        try {
            JSONObject line = new JSONObject().put("channel", channel).putOpt("method", method);
            List<?> list = (List<?>) envelope;
            if (list == null) {
                line.put(nullKey, true);
            } else if (list.size() == 1) {
                line.put(valueKey, toJson(list.get(0)));
            } else {
                line.put("error", new JSONObject().put("code", list.get(0)).put("message", list.get(1)).put("details", toJson(list.get(2))));
            }
            return line.toString().replace("\\/", "/");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object toJson(Object value) {
        Object json = JSONObject.wrap(value);
        return json != null || value == null ? (json == null ? JSONObject.NULL : json) : value.toString();
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
