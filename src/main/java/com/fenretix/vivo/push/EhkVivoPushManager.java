/*
 * Drives the push SDK lifecycle behind the EhkIPushManager interface. initialize() goes through
 * the binder, which stores the PushClient, captures the main executor, and then either replays a
 * cached registration id or initializes the SDK with privacy agreement and calls startPush.
 * startPush and stopPush share the tri-state isStartPush to skip repeated requests and to bound
 * retries of failed turn-on and turn-off calls. Events arriving from the receiver are cached or
 * converted to maps and posted to the app callback, so setCallback and initialize must both run
 * before events can be delivered. setBadge tries the launcher content provider first and falls
 * back to a broadcast.
 */
package com.fenretix.vivo.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.fenretix.push.base.EhkIPushManager;
import com.fenretix.push.base.EhkPushCallback;
import com.fenretix.push.base.PushPlatform;
import com.fenretix.utils.EhkInstaller;
import com.fenretix.utils.extentions.ObjectX;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.model.UPSNotificationMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Enum singleton INSTANCE holds the vivo PushClient, the last registration id and the app callback, all
 * shared with the receiver through binder.
 */
public enum EhkVivoPushManager implements EhkIPushManager {
    INSTANCE;

    /**
     * Package-private so the receiver can read it directly; the enum creates exactly one binder.
     */
    final PushBinder binder = new PushBinder();

    /**
     * The listener is kept in a field so a retry can pass the same lambda to turnOnPush again; the
     * lambda's null check also reads this field.
     */
    private IPushActionListener turnOnPushListener;

    private IPushActionListener turnOffPushListener;

    /**
     * Counts retries after failed turnOnPush results; it is reset on success, when retries run
     * out, and whenever stopPush begins.
     */
    private final AtomicInteger tryTurnOnPushCounter = new AtomicInteger(0);

    private final AtomicInteger tryTurnOffPushCounter = new AtomicInteger(0);

    @Override
    @SuppressWarnings("unchecked")
    public void setCallback(EhkPushCallback<Map<String, Object>> callback) {
        // A null callback, or any call on an unsupported device, leaves the earlier callback in
        // place.
        if (!isSupportPush()) return;

        if (callback == null) return;

        this.callback = callback;
    }

    @Override
    public PushPlatform getPlatform() {
        return PushPlatform.VIVO;
    }

    public static final class PushBinder implements EhkPushCallback<UPSNotificationMessage> {
        private Executor mainExecutor;

        private final Gson gson = new Gson();

        @SuppressWarnings("unchecked")
        private HashMap<String, Object> convert(UPSNotificationMessage message) {
            // Gson round trip: the message is written to JSON, then parsed into a HashMap keyed by
            // the message's field names, and Gson reads numbers typed as Object into Double.
            return gson.fromJson(gson.toJson(message), (new TypeToken<HashMap<String, Object>>() {
            }).getType());
        }

        private void postNewToken(String token) {
            if (TextUtils.isEmpty(token)) return;

            // The token is cached before the callback and executor checks, so even a token that
            // cannot be delivered yet is posted again by a later initialize.
            EhkVivoPushManager.INSTANCE.regId = token;

            EhkPushCallback<Map<String, Object>> callback = EhkVivoPushManager.INSTANCE.callback;

            if (callback == null) return;

            // mainExecutor is set only in initialize; before that, tokens are only cached and
            // messages are dropped.
            if (!ObjectX.checkNotNull(mainExecutor)) return;

            mainExecutor.execute(() -> callback.onNewToken(token));
        }

        @Override
        public void onNewToken(String token) {
            postNewToken(token);
        }

        @Override
        public void onMessageReceived(UPSNotificationMessage message) {
            EhkPushCallback<Map<String, Object>> callback = EhkVivoPushManager.INSTANCE.callback;

            if (callback == null) return;

            if (!ObjectX.checkNotNull(mainExecutor)) return;

            // convert runs inside the posted task, so the Gson work happens on the main thread.
            mainExecutor.execute(() -> callback.onMessageReceived(convert(message)));
        }

        @Override
        public void onMessageClicked(UPSNotificationMessage message) {
            EhkPushCallback<Map<String, Object>> callback = EhkVivoPushManager.INSTANCE.callback;

            if (callback == null) return;

            if (!ObjectX.checkNotNull(mainExecutor)) return;

            mainExecutor.execute(() -> callback.onMessageClicked(convert(message)));
        }

        private void initialize() {
            try {
                Application app = EhkInstaller.getApp();

                if (!ObjectX.checkNotNull(app)) return;

                // The client is stored in the shared field before the support check; startPush,
                // stopPush and the alias methods do nothing while it is null.
                PushClient client = EhkVivoPushManager.INSTANCE.client = PushClient.getInstance(app);

                if (!ObjectX.checkNotNull(app)) return;

                if (!INSTANCE.isSupportPush()) return;

                mainExecutor = ContextCompat.getMainExecutor(app);

                // When a token is already cached, a repeated initialize only re-posts it and skips
                // SDK initialization and startPush.
                if (!TextUtils.isEmpty(INSTANCE.regId)) {
                    postNewToken(INSTANCE.regId);
                    return;
                }

                /*
                  初始化push
                 */
                client.initialize(new PushConfig.Builder()
                       /*
                         是否同意隐私声明
                        */
                        .agreePrivacyStatement(true)
                        .build());

                INSTANCE.startPush();
            } catch (Exception e) {
                // Any failure ends initialization after printing the stack trace, and client may
                // already be assigned at that point.
                e.printStackTrace();
            }
        }

        private PushBinder() {
        }
    }

    @Override
    public void initialize() {
        binder.initialize();
    }

    @Override
    public void startPush() {
        if (!isSupportPush()) return;

        if (!ObjectX.checkNotNull(client)) return;

        // Boolean autoboxing uses the cached Boolean.TRUE and Boolean.FALSE, so the identity
        // comparison holds: TRUE means on was requested, FALSE means off was requested, and null
        // means neither or a reset after failed retries.
        if (isStartPush == Boolean.TRUE) return;

        isStartPush = true;

        // Clearing the turn-off counter gives a later stopPush its full retry budget.
        tryTurnOffPushCounter.set(0);
        // 开启push
        client.turnOnPush(turnOnPushListener = next -> {
            //  返回状态码0为成功, 其余为失败
            boolean isSuccess = next == 0;

            String.format("<<< START PUSH (%s)", isSuccess ? "SUCCESS" : "FAILURE(" + next + ")");

            //  成功
            if (isSuccess) tryTurnOnPushCounter.set(0);
                //  如果订阅失败, 再次订阅，这里限制3次
            else if (turnOnPushListener != null && tryTurnOnPushCounter.getAndIncrement() < 3
                    && isStartPush == Boolean.TRUE)
                client.turnOnPush(turnOnPushListener);
                //  No retry left, so a later startPush may turn push on again.
            else if (isStartPush == Boolean.TRUE) {
                // Trace: the first failure sees the counter at 0 and retries, then at 1 and 2 it
                // retries again; the fourth failure reads 3 and lands here, so turnOnPush runs
                // four times in total before the state resets to null.
                isStartPush = null;
                tryTurnOnPushCounter.set(0);
            }
        });
    }

    @Override
    public void stopPush() {
        if (!isSupportPush()) return;

        if (!ObjectX.checkNotNull(client)) return;

        // Retries in the turn-off lambda also stop as soon as startPush flips the state away from
        // FALSE.
        if (isStartPush == Boolean.FALSE) return;

        isStartPush = false;

        tryTurnOnPushCounter.set(0);
        // 关闭push
        client.turnOffPush(turnOffPushListener = next -> {
            //  返回状态码0为成功, 其余为失败
            boolean isSuccess = next == 0;

            String.format("<<< STOP PUSH (%s)", isSuccess ? "SUCCESS" : "FAILURE(" + next + ")");

            //  成功
            if (isSuccess) tryTurnOffPushCounter.set(0);
                //  如果失败, 再次关闭，这里限制3次
            else if (turnOffPushListener != null && tryTurnOffPushCounter.getAndIncrement() < 3
                    && isStartPush == Boolean.FALSE)
                client.turnOffPush(turnOffPushListener);
        });
    }

    @Override
    public boolean isSupportPush() {
        Application app = EhkInstaller.getApp();

        if (!ObjectX.checkNotNull(app))
            return false;

        // Support is queried from PushClient.getInstance on each call rather than from the client
        // field, so the check works before initialize.
        return PushClient.getInstance(app).isSupport();
    }

    private Boolean isStartPush;

    public PushClient client;

    private String regId;

    @Override
    public void setAlias(String alias) {
        if (!isSupportPush()) return;

        if (!ObjectX.checkNotNull(client)) return;

        // A null listener is passed, so the bind result is not observed.
        client.bindAlias(alias, null);
    }

    @Override
    public void clearAlias(String lastAlias) {
        if (!isSupportPush()) return;

        if (!ObjectX.checkNotNull(client)) return;

        client.unBindAlias(lastAlias, null);
    }

    private EhkPushCallback<Map<String, Object>> callback;

    /**
     * 通过桌面广播设置角标
     *
     * @param badgeNumber 未读数量
     */
    private void setBadgeOld(int badgeNumber) {
        // Broadcast fallback used by setBadge that sends the package name, launcher class name and
        // count with the launcher action.
        Context appContext = EhkInstaller.getApp();
        if (!ObjectX.checkNotNull(appContext)) return;
        //应用的启动类名称
        String launcherName;
        PackageManager packageManager = appContext.getPackageManager();
        Intent componentIntent = packageManager.getLaunchIntentForPackage(appContext.getPackageName());
        if (componentIntent == null) return;
        ComponentName componentName = componentIntent.getComponent();
        if (componentName == null) return;
        launcherName = componentName.getClassName();
        //点亮
        Intent intent = new Intent();
        intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", componentName.getPackageName());
        intent.putExtra("className", launcherName);
        intent.putExtra("notificationNum", badgeNumber);
        // When the reflective lookup fails it returns 0, and addFlags(0) leaves the flags
        // unchanged.
        intent.addFlags(invokeIntconstants());
        appContext.sendBroadcast(intent);
    }

    /**
     * 反射读取 Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND，失败时返回0
     */
    private int invokeIntconstants() {
        try {
            Class<?> cls = Class.forName(Intent.class.getCanonicalName());
            // The field is static, so Field.get ignores the object passed to it.
            return (Integer) cls.getField("FLAG_RECEIVER_INCLUDE_BACKGROUND").get(cls);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } catch (Throwable e) {
            // Errors such as linkage failures also yield 0, but without printing a stack trace.
            return 0;
        }
    }

    @Override
    public void setBadge(int badge) {
        try {
            Context appContext = EhkInstaller.getApp();

            if (!ObjectX.checkNotNull(appContext)) return;
            PackageManager packageManager = appContext.getPackageManager();
            //获取应用的启动类名称
            Intent componentIntent = packageManager.getLaunchIntentForPackage(appContext.getPackageName());
            if (componentIntent == null) return;

            ComponentName componentName = componentIntent.getComponent();

            if (componentName == null) return;

            String launcherName = componentName.getClassName();

            // acquireUnstableContentProviderClient returns null when no provider answers this
            // authority, and the code then takes the broadcast branch.
            Uri uri = Uri.parse("content://com.vivo.abe.provider.launcher.notification.num");

            Bundle extras = new Bundle();

            extras.putString("package", componentName.getPackageName());

            extras.putString("class", launcherName);

            extras.putInt("badgenumber", badge);

            //通过桌面的 ContentProvider 设置角标，失败时回退到广播方式
            ContentProviderClient client = null;
            try {
                client = appContext.getContentResolver().acquireUnstableContentProviderClient(uri);
                if (client != null) {
                    client.call("change_badge", null, extras);
                } else {
                    setBadgeOld(badge);
                }
            } catch (Exception e) {
                // Any exception from acquiring or calling the provider also falls back to the
                // broadcast.
                setBadgeOld(badge);
                e.printStackTrace();
            } finally {
                ObjectX.autoClose(client);
            }
        } catch (Throwable e) {
            // Anything thrown in the outer block, including from setBadgeOld inside the catch, is
            // rethrown unchanged rather than wrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * 不经包装地重新抛出任意异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type exists only so callers can write throw, and the method
        // never returns.
        throw (T) thrown;
    }
}
