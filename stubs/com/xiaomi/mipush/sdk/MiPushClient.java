/*
 * Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushClient (not served): register (the result,
 * with the regId, goes to the app's PushMessageReceiver), pause/resume and aliases; answered by the
 * stand-in device service (standin.push.PushDevice).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import standin.push.PushDevice;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    static final String VENDOR = "xiaomi";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        final MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, new ArrayList<>(), 70000001L, "appId or appKey is empty");
        } else {
            result = new MiPushCommandMessage(COMMAND_REGISTER, new ArrayList<>(Collections.singletonList(PushDevice.register(context, VENDOR))), 0L, null);
        }
        PushDevice.toReceiver(context, new Intent(PushMessageReceiver.ACTION)
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.REGISTER_RESULT)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, result));
    }

    public static void resumePush(Context context, String category) {
        PushDevice.setPushOn(context, VENDOR, true);
    }

    public static void pausePush(Context context, String category) {
        PushDevice.setPushOn(context, VENDOR, false);
    }

    public static void setAlias(Context context, String alias, String category) {
        if (PushDevice.token(context, VENDOR) != null && !TextUtils.isEmpty(alias)) PushDevice.setAlias(context, VENDOR, alias, true);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        PushDevice.setAlias(context, VENDOR, alias, false);
    }
}
