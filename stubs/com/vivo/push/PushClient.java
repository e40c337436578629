/*
 * Stand-in for Vivo Push's com.vivo.push.PushClient (not served): support check by the device's maker,
 * initialize, the push switch (turning on registers and reports the regId to the app's
 * OpenClientPushMessageReceiver) and aliases; answered by the stand-in device service
 * (standin.push.PushDevice). State codes: 0 success, 101 not initialized, 102 not registered, 103 no alias.
 */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import standin.push.PushDevice;

public class PushClient {
    static final String VENDOR = "vivo";
    private static PushClient instance;

    final Context context;
    private volatile PushConfig config;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void initialize(PushConfig config) {
        this.config = config;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (config == null || !config.agreePrivacyStatement) {
            answer(listener, 101);
            return;
        }
        PushDevice.setPushOn(context, VENDOR, true);
        String regId = PushDevice.register(context, VENDOR);
        PushDevice.toReceiver(context, new Intent(OpenClientPushMessageReceiver.ACTION)
                .putExtra(OpenClientPushMessageReceiver.EXTRA_METHOD, OpenClientPushMessageReceiver.REG_ID)
                .putExtra(OpenClientPushMessageReceiver.EXTRA_PAYLOAD, regId));
        answer(listener, 0);
    }

    public void turnOffPush(IPushActionListener listener) {
        if (config == null) {
            answer(listener, 101);
            return;
        }
        PushDevice.setPushOn(context, VENDOR, false);
        answer(listener, 0);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        int state = aliasState(alias);
        if (state == 0) PushDevice.setAlias(context, VENDOR, alias, true);
        answer(listener, state);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        int state = aliasState(alias);
        if (state == 0) PushDevice.setAlias(context, VENDOR, alias, false);
        answer(listener, state);
    }

    private int aliasState(String alias) {
        if (PushDevice.token(context, VENDOR) == null) return 102;
        return TextUtils.isEmpty(alias) ? 103 : 0;
    }

    private static void answer(IPushActionListener listener, int state) {
        if (listener != null) PushDevice.post(() -> listener.onStateChanged(state));
    }
}
