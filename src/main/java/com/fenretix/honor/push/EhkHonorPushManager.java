/*
 * Adapts the Honor push SDK to the app's common push-manager interface as an enum singleton. The
 * SDK's message service hands tokens and messages to the nested binder. The binder stores the
 * token in the enum, converts messages to maps through Gson and posts them on the main thread to
 * the callback given to setCallback. Until initialize has run the binder has no executor, so
 * events are dropped and only tokens are stored. startPush and stopPush do nothing until a token
 * has arrived.
 */
package com.fenretix.honor.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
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
import com.hihonor.push.sdk.HonorPushClient;
import com.hihonor.push.sdk.HonorPushDataMsg;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public enum EhkHonorPushManager implements EhkIPushManager {
    INSTANCE;
    private final HonorPushClient client = HonorPushClient.getInstance();
    /**
     * Package-private so the binder can read it; it is set only when push is supported and the
     * argument is non-null, and it is never cleared.
     */
    EhkPushCallback<Map<String, Object>> callback;
    final PushBinder binder = new PushBinder();
    /**
     * Written only by the binder's postNewToken; empty means no token has been received yet.
     */
    private String pushToken;

    @Override
    public PushPlatform getPlatform() {
        return PushPlatform.HONOR;
    }

    @Override
    public void initialize() {
        binder.initialize();
    }

    @Override
    public boolean isSupportPush() {
        final Application application = EhkInstaller.getApp();
        if (!ObjectX.checkNotNull(application, client)) {
            return false;
        }
        return client.checkSupportHonorPush(application);
    }

    @Override
    public void setBadge(int badgeCount) {
        final Context context = EhkInstaller.getApp();
        if (!ObjectX.checkNotNull(context)) {
            return;
        }
        // Tries the Honor launcher's badge provider first and then the Huawei one. An empty MIME
        // type from getType is taken to mean the provider is absent, and if both are absent the
        // call does nothing.
        Uri CONTENT_URI = Uri.parse("content://com.hihonor.android.launcher.settings/badge/");
        String type = context.getContentResolver().getType(CONTENT_URI);
        if (TextUtils.isEmpty(type)) {
            CONTENT_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
            type = context.getContentResolver().getType(CONTENT_URI);
            if (TextUtils.isEmpty(type)) {
                CONTENT_URI = null;
            }
        }
        if (CONTENT_URI == null) {
            return;
        }
        // The launcher identifies the badge by the app's launch activity, so its package and class
        // are read from the launch intent; an app without one gets no badge.
        final String packageName = context.getPackageName();
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return;
        }
        final ComponentName componentName = launchIntent.getComponent();
        if (componentName == null) {
            return;
        }
        final Bundle extra = new Bundle();
        extra.putString("package", componentName.getPackageName());
        extra.putString("class", componentName.getClassName());
        extra.putInt("badgenumber", badgeCount);
        // This local ContentProviderClient shadows the SDK client field. An unstable client makes
        // a crash in the launcher process surface as an exception, caught below, instead of taking
        // this app down; the finally block passes it to ObjectX.autoClose even after a failure.
        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(CONTENT_URI);
            if (client != null) {
                client.call("change_badge", null, extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(client);
        }
    }

    @Override
    public void setCallback(EhkPushCallback<Map<String, Object>> callback) {
        if (!isSupportPush()) {
            return;
        }
        if (callback == null) {
            return;
        }
        this.callback = callback;
    }

    @Override
    public void startPush() {
        if (!isSupportPush()) {
            return;
        }
        // An empty token means the SDK has not registered yet, so the notification-center switch
        // is skipped, not queued.
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        client.turnOnNotificationCenter(null);
    }

    @Override
    public void stopPush() {
        if (!isSupportPush()) {
            return;
        }
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        client.turnOffNotificationCenter(null);
    }

    public static final class PushBinder implements EhkPushCallback<HonorPushDataMsg> {

        private Executor mainExecutor;
        private final Gson gson = new Gson();

        private PushBinder() {}

        /**
         * Round-trips the message through JSON into a generic map; Gson reads numbers into Object
         * slots as Double, so a field holding 5 arrives as 5.0.
         */
        private HashMap<String, Object> convert(HonorPushDataMsg msg) {
            String string = gson.toJson(msg);
            return gson.fromJson(string, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        }

        /**
         * The executor is set before any token replay because postNewToken drops events without
         * it. A token the enum already holds is re-posted instead of calling init again; otherwise
         * the SDK's init is called, and tokens then come in through the message service's
         * onNewToken.
         */
        private void initialize() {
            final Application application = EhkInstaller.getApp();
            if (!ObjectX.checkNotNull(application)) {
                return;
            }
            final EhkHonorPushManager instance = EhkHonorPushManager.INSTANCE;
            if (!instance.isSupportPush()) {
                return;
            }
            this.mainExecutor = ContextCompat.getMainExecutor(application);

            if (!TextUtils.isEmpty(instance.pushToken)) {
                postNewToken(instance.pushToken);
            } else {
                instance.client.init(application, true);
            }
        }

        /**
         * The token is stored before the callback and executor checks, so a later initialize can
         * still replay it.
         */
        private void postNewToken(String token) {
            if (TextUtils.isEmpty(token)) {
                return;
            }
            final EhkHonorPushManager instance = EhkHonorPushManager.INSTANCE;
            instance.pushToken = token;
            EhkPushCallback<Map<String, Object>> callback = instance.callback;
            if (callback == null) {
                return;
            }
            if (!ObjectX.checkNotNull(mainExecutor)) {
                return;
            }
            mainExecutor.execute(() -> callback.onNewToken(token));
        }

        @Override
        public void onNewToken(String token) {
            postNewToken(token);
        }

        @Override
        public void onMessageClicked(HonorPushDataMsg msg) {
            EhkPushCallback<Map<String, Object>> callback = EhkHonorPushManager.INSTANCE.callback;
            if (callback == null) {
                return;
            }
            if (!ObjectX.checkNotNull(mainExecutor)) {
                return;
            }
            // Conversion happens inside the posted task, so the Gson work runs on the main thread.
            mainExecutor.execute(() -> callback.onMessageClicked(convert(msg)));
        }

        @Override
        public void onMessageReceived(HonorPushDataMsg msg) {
            EhkPushCallback<Map<String, Object>> callback = EhkHonorPushManager.INSTANCE.callback;
            if (callback == null) {
                return;
            }
            if (!ObjectX.checkNotNull(mainExecutor)) {
                return;
            }
            mainExecutor.execute(() -> callback.onMessageReceived(convert(msg)));
        }
    }
}
