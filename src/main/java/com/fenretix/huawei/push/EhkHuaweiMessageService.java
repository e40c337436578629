/*
 * Forwards HMS push messages and non-empty tokens to the binder of EhkHuaweiPushManager. It also
 * holds helpers that turn an HMS notification payload into a system notification. The builder
 * takes the title, body, sound, click target, an optional downloaded picture and display options
 * from the payload, and the final notify call is posted to the main thread.
 */
package com.fenretix.huawei.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenretix.utils.extentions.ObjectX;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class EhkHuaweiMessageService extends HmsMessageService {

    private final Executor thread = Executors.newSingleThreadExecutor();

    /**
     * Blocking HTTP fetch that decodes the response body as a bitmap. Any failure, such as a
     * malformed URL, an I/O error or undecodable data, yields null, and the finally block closes
     * the stream and disconnects either way.
     */
    private Bitmap getBitmapFromURL(String urlString) {
        Bitmap result = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            result = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(inputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    private void showNotification(Context context, RemoteMessage.Notification notification) {
        if (notification == null) {
            return;
        }
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (notifyManager == null) {
            return;
        }
        // Without a channel id nothing is shown, because both the builder and the channel need it.
        final String channelId = notification.getChannelId();
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        // Notification channels exist only from API 26. The channel is named after its id with
        // default importance, and re-creating an existing id leaves its importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, notification.getChannelId(), NotificationManager.IMPORTANCE_DEFAULT);
            notifyManager.createNotificationChannel(channel);
        }
        // Uses the payload's sound URI when present, else the default notification sound; the high
        // priority set here is replaced below when the payload carries an importance.
        NotificationCompat.Builder m = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setSmallIcon(R.drawable.ekh_push_huawei_small_icon)
                .setAutoCancel(true)
                .setSound(notification.getSound() != null ? Uri.parse(notification.getSound()) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (notification.getClickAction() != null) {
            final String packageName = getPackageName();
            final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                final ComponentName componentName = launchIntent.getComponent();
                if (componentName != null) {
                    Intent intent;
                    // The click action is treated as an activity class name; if no such class can
                    // be loaded, the intent falls back to the app's launch activity.
                    try {
                        intent = new Intent(context, Class.forName(notification.getClickAction()));
                    } catch (ClassNotFoundException e) {
                        intent = new Intent();
                        intent.setComponent(new ComponentName(componentName.getPackageName(), componentName.getClassName()));
                        e.printStackTrace();
                    }
                    m.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        }

        // The picture is downloaded synchronously on the calling thread before the notification is
        // built; a failed download passes null as the picture.
        if (notification.getImageUrl() != null) {
            m.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromURL(notification.getImageUrl().toString())));
        }

        if (notification.getImportance() != null) {
            m.setPriority(notification.getImportance());
        }
        if (notification.getColor() != null) {
            // Expects a decimal integer string, e.g. "-65536" for opaque red (0xFFFF0000); other
            // formats make parseInt throw.
            m.setColor(Integer.parseInt(notification.getColor()));
        }
        // Applied only with exactly three values, used in order as the ARGB colour, the on time
        // and the off time in milliseconds.
        if (notification.getLightSettings() != null && notification.getLightSettings().length == 3) {
            m.setLights(notification.getLightSettings()[0], notification.getLightSettings()[1], notification.getLightSettings()[2]);
        }
        if (notification.getVibrateConfig() != null) {
            m.setVibrate(notification.getVibrateConfig());
        }
        if (notification.getVisibility() != null) {
            m.setVisibility(notification.getVisibility());
        }

        if (notification.getWhen() != null) {
            m.setWhen(notification.getWhen());
        }
        // Posting with the payload's notify id replaces any earlier notification that used the
        // same id.
        ContextCompat.getMainExecutor(this).execute(() -> notifyManager.notify(notification.getNotifyId(), m.build()));
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        EhkHuaweiPushManager.PushBinder binder = EhkHuaweiPushManager.INSTANCE.binder;
        if (!ObjectX.checkNotNull(binder)) {
            return;
        }
        binder.onMessageReceived(message);
    }

    @Override
    public void onNewToken(final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        EhkHuaweiPushManager.PushBinder binder = EhkHuaweiPushManager.INSTANCE.binder;
        if (!ObjectX.checkNotNull(binder)) {
            return;
        }
        binder.onNewToken(token);
    }
}
