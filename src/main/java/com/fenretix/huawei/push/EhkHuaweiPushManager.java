/*
 * Adapts HMS Push Kit to the common push-manager interface as an enum singleton. Support means
 * some installed service answers the HMS core AIDL action. Through the binder, initialize creates
 * the HmsMessaging client and enables automatic initialization, after which the token arrives
 * through the message service. Until then the client is null, and alias and on/off calls return
 * without effect. The binder stores tokens, copies message fields into maps and posts both on the
 * main thread to the callback from setCallback.
 */
package com.fenretix.huawei.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.fenretix.push.base.EhkIPushManager;
import com.fenretix.push.base.EhkPushCallback;
import com.fenretix.push.base.PushPlatform;
import com.fenretix.utils.EhkInstaller;
import com.fenretix.utils.extentions.ObjectX;
import com.huawei.hms.push.HmsMessaging;
import com.huawei.hms.push.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public enum EhkHuaweiPushManager implements EhkIPushManager {
    INSTANCE;

    /**
     * Null until the binder's initialize runs on a supported device.
     */
    private HmsMessaging client;
    /**
     * Set only by postNewToken; alias calls are skipped while it is empty.
     */
    private String pushToken;
    final PushBinder binder = new PushBinder();
    private EhkPushCallback<Map<String, Object>> callback;

    /**
     * The alias is treated as a topic name and unsubscribed; the returned task is not observed, so
     * the result never reaches the caller.
     */
    @Override
    public void clearAlias(String alias) {
        if (!isSupportPush()) {
            return;
        }
        if (client == null) {
            return;
        }
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        client.unsubscribe(alias);
    }

    @Override
    public PushPlatform getPlatform() {
        return PushPlatform.HUAWEI;
    }

    @Override
    public void initialize() {
        binder.initialize();
    }

    @Override
    public boolean isSupportPush() {
        final Context context = EhkInstaller.getApp();
        if (!ObjectX.checkNotNull(context)) {
            return false;
        }
        // Same action string as BuildConfig.HUAWEI_SERVICE_ACTION_VALUE, and one matching service
        // is enough. Most public methods start with this check, so each call to them queries the
        // package manager.
        Intent intent = new Intent("com.huawei.hms.core.aidlservice");
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, 0);
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Subscribes to a topic named by the alias, with the same preconditions as clearAlias.
     */
    @Override
    public void setAlias(String alias) {
        if (!isSupportPush()) {
            return;
        }
        if (client == null) {
            return;
        }
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        client.subscribe(alias);
    }

    @Override
    public void setBadge(int badgeCount) {
        final Context context = EhkInstaller.getApp();
        if (!ObjectX.checkNotNull(context)) {
            return;
        }
        // Only the Huawei launcher provider is tried, whereas the Honor manager falls back between
        // two. An empty type means the provider is missing, and the call does nothing.
        final Uri CONTENT_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
        final String type = context.getContentResolver().getType(CONTENT_URI);
        if (TextUtils.isEmpty(type)) {
            return;
        }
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
        // This local ContentProviderClient shadows the HmsMessaging field. The unstable variant
        // turns a launcher crash into an exception that is caught here, and the finally block
        // hands the client to ObjectX.autoClose.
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
        if (client == null) {
            return;
        }
        // Unlike the Honor manager, no token is needed, only an initialized client; both listeners
        // are empty, so success and failure are not reported.
        client.turnOnPush()
                .addOnSuccessListener(v -> {
                })
                .addOnFailureListener(e -> {
                });
    }

    @Override
    public void stopPush() {
        if (!isSupportPush()) {
            return;
        }
        if (client == null) {
            return;
        }
        client.turnOffPush()
                .addOnSuccessListener(v -> {
                })
                .addOnFailureListener(e -> {
                });
    }

    public static final class PushBinder implements EhkPushCallback<RemoteMessage> {

        private Executor mainExecutor;

        private PushBinder() {}

        /**
         * Copies fifteen RemoteMessage getters into a map under fixed keys, with values as
         * returned. getData is the raw data string, while getDataOfMap is its map form.
         */
        private HashMap<String, Object> convert(RemoteMessage message) {
            final HashMap<String, Object> result = new HashMap<>();
            result.put("data", message.getData());
            result.put("token", message.getToken());
            result.put("to", message.getTo());
            result.put("from", message.getFrom());
            result.put("analyticInfoMap", message.getAnalyticInfoMap());
            result.put("collapseKey", message.getCollapseKey());
            result.put("dataOfMap", message.getDataOfMap());
            result.put("messageId", message.getMessageId());
            result.put("messageType", message.getMessageType());
            result.put("originalUrgency", message.getOriginalUrgency());
            result.put("receiptMode", message.getReceiptMode());
            result.put("sendMode", message.getSendMode());
            result.put("sentTime", message.getSentTime());
            result.put("ttl", message.getTtl());
            result.put("urgency", message.getUrgency());
            return result;
        }

        /**
         * Stores the token before checking the callback and executor, so initialize can replay a
         * token that arrived before either existed.
         */
        private void postNewToken(String token) {
            if (TextUtils.isEmpty(token)) {
                return;
            }
            final EhkHuaweiPushManager instance = EhkHuaweiPushManager.INSTANCE;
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

        /**
         * Order matters here. The executor is set first so that replaying a stored token can post
         * it, and the client is created before auto-init is enabled on it.
         */
        public void initialize() {
            final Application application = EhkInstaller.getApp();
            if (!ObjectX.checkNotNull(application)) {
                return;
            }
            final EhkHuaweiPushManager instance = EhkHuaweiPushManager.INSTANCE;
            if (!instance.isSupportPush()) {
                return;
            }
            this.mainExecutor = ContextCompat.getMainExecutor(application);

            instance.client = HmsMessaging.getInstance(application);

            if (!TextUtils.isEmpty(instance.pushToken)) {
                postNewToken(instance.pushToken);
            }
            // Enabling auto-init lets the SDK fetch a token by itself, which then reaches
            // postNewToken through the message service's onNewToken.
            instance.client.setAutoInitEnabled(true);
        }

        @Override
        public void onNewToken(String token) {
            postNewToken(token);
        }

        @Override
        public void onMessageClicked(RemoteMessage message) {
            EhkPushCallback<Map<String, Object>> callback = EhkHuaweiPushManager.INSTANCE.callback;
            if (callback == null) {
                return;
            }
            if (!ObjectX.checkNotNull(mainExecutor)) {
                return;
            }
            mainExecutor.execute(() -> callback.onMessageClicked(convert(message)));
        }

        @Override
        public void onMessageReceived(RemoteMessage message) {
            EhkPushCallback<Map<String, Object>> callback = EhkHuaweiPushManager.INSTANCE.callback;
            if (callback == null) {
                return;
            }
            if (!ObjectX.checkNotNull(mainExecutor)) {
                return;
            }
            // Conversion runs inside the posted task, on the main thread.
            mainExecutor.execute(() -> callback.onMessageReceived(convert(message)));
        }
    }
}
