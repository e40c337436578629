/*
 * Stand-in for the phone's side of the vendor push services (the system push service of Huawei, Honor,
 * Oppo/Heytap, Vivo, Meizu and Xiaomi phones), shared by the six push SDK stand-ins in stubs/: it issues
 * a token per app and vendor and keeps the app's push switch and aliases, hands registrations and messages to the app's services and receivers that
 * the manifest declares for the SDK's actions, and posts a notification whose click is broadcast back to
 * the app's receiver. Everything is answered later on the main thread, as the real services answer.
 */
package standin.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public final class PushDevice {
    private static final String PREFS = "standin.push.device";
    private static final String CHANNEL = "standin.push";
    private static final SecureRandom RANDOM = new SecureRandom();

    private PushDevice() {
    }

    /** The token of this app on the vendor's service, made on the first registration and kept. */
    public static String register(Context context, String vendor) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(vendor, null);
        if (token == null) {
            byte[] bytes = new byte[24];
            RANDOM.nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) hex.append(String.format("%02x", b));
            token = hex.toString();
            prefs.edit().putString(vendor, token).apply();
        }
        return token;
    }

    /** The token given earlier, or null while the app is not registered. */
    public static String token(Context context, String vendor) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(vendor, null);
    }

    public static void unregister(Context context, String vendor) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(vendor).apply();
    }

    /** The app's push switch on the vendor's service (on until turned off). */
    public static void setPushOn(Context context, String vendor, boolean on) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(vendor + ":off", !on).apply();
    }

    public static boolean isPushOn(Context context, String vendor) {
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(vendor + ":off", false);
    }

    /** The aliases (topics) the app holds on the vendor's service. */
    public static void setAlias(Context context, String vendor, String alias, boolean held) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> aliases = new HashSet<>(prefs.getStringSet(vendor + ":aliases", new HashSet<>()));
        if (held) aliases.add(alias); else aliases.remove(alias);
        prefs.edit().putStringSet(vendor + ":aliases", aliases).apply();
    }

    public static boolean hasAlias(Context context, String vendor, String alias) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(vendor + ":aliases", new HashSet<>()).contains(alias);
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Starts each service of the app that handles the action and hands it the call, as the system would. */
    public static <S extends Service> void toService(Context context, String action, Class<S> base, Consumer<S> call) {
        final Context app = context.getApplicationContext();
        post(() -> {
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
                try {
                    S service = base.cast(Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance());
                    Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                    attach.setAccessible(true);
                    attach.invoke(service, app);
                    service.onCreate();
                    call.accept(service);
                    service.onDestroy();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot start " + info.serviceInfo.name, e);
                }
            }
        });
    }

    /** Broadcasts the intent to the app's receivers (the receiver's onReceive dispatches it). */
    public static void toReceiver(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        intent.setPackage(app.getPackageName());
        post(() -> app.sendBroadcast(intent));
    }

    /** Shows a notification; tapping it broadcasts the click intent to the app's receivers. */
    public static void notify(Context context, int id, String title, String text, Intent click) {
        Context app = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        click.setPackage(app.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(app, id, click, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(app, CHANNEL) : new Notification.Builder(app);
        manager.notify(id, builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(text).setContentIntent(pending).setAutoCancel(true).build());
    }
}
