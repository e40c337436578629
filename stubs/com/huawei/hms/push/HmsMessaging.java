/*
 * Stand-in for Huawei HMS Push's com.huawei.hms.push.HmsMessaging (not served): topics, the push switch
 * and automatic token issue, answered by the stand-in device service (standin.push.PushDevice).
 */
package com.huawei.hms.push;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;

import standin.push.PushDevice;

public class HmsMessaging {
    static final String VENDOR = "huawei";
    private static HmsMessaging instance;

    final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new HmsMessaging(context);
        }
        return instance;
    }

    public Task<Void> subscribe(String topic) {
        return topicTask(topic, true);
    }

    public Task<Void> unsubscribe(String topic) {
        return topicTask(topic, false);
    }

    private Task<Void> topicTask(String topic, boolean add) {
        if (TextUtils.isEmpty(topic)) return new Task<>(null, new IllegalArgumentException("topic is empty"));
        PushDevice.setAlias(context, VENDOR, topic, add);
        return new Task<>(null, null);
    }

    public Task<Void> turnOnPush() {
        PushDevice.setPushOn(context, VENDOR, true);
        return new Task<>(null, null);
    }

    public Task<Void> turnOffPush() {
        PushDevice.setPushOn(context, VENDOR, false);
        return new Task<>(null, null);
    }

    /** With auto-init on, the token is issued and handed to the app's HmsMessageService. */
    public void setAutoInitEnabled(boolean enable) {
        if (!enable) return;
        final String token = PushDevice.register(context, VENDOR);
        PushDevice.toService(context, HmsMessageService.ACTION, HmsMessageService.class, s -> s.onNewToken(token));
    }
}
