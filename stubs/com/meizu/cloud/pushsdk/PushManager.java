/*
 * Stand-in for Meizu Flyme Push's com.meizu.cloud.pushsdk.PushManager (not served): register, alias and
 * push switch, each answered on the app's MzPushMessageReceiver by the stand-in device service
 * (standin.push.PushDevice).
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;

import java.io.Serializable;

import standin.push.PushDevice;

public class PushManager {
    static final String VENDOR = "meizu";

    private PushManager() {
    }

    public static void register(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            answer(context, MzPushMessageReceiver.REGISTER, MzPushMessageReceiver.REGISTER_STATUS, new RegisterStatus(BasicPushStatus.FAILURE, "appId or appKey is empty", null));
            return;
        }
        String pushId = PushDevice.register(context, VENDOR);
        answer(context, MzPushMessageReceiver.REGISTER, MzPushMessageReceiver.REGISTER_STATUS, new RegisterStatus(BasicPushStatus.SUCCESS, "", pushId));
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        SubAliasStatus status = aliasStatus(context, pushId, alias, alias);
        if (status.isSuccess()) PushDevice.setAlias(context, VENDOR, alias, true);
        answer(context, MzPushMessageReceiver.MESSAGE, MzPushMessageReceiver.SUB_ALIAS_STATUS, status);
    }

    public static void unSubScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        SubAliasStatus status = aliasStatus(context, pushId, alias, "");
        if (status.isSuccess()) PushDevice.setAlias(context, VENDOR, alias, false);
        answer(context, MzPushMessageReceiver.MESSAGE, MzPushMessageReceiver.SUB_ALIAS_STATUS, status);
    }

    public static void switchPush(Context context, String appId, String appKey, String pushId, boolean switcher) {
        boolean known = pushId != null && pushId.equals(PushDevice.token(context, VENDOR));
        if (known) PushDevice.setPushOn(context, VENDOR, switcher);
        answer(context, MzPushMessageReceiver.MESSAGE, MzPushMessageReceiver.PUSH_STATUS,
                new PushSwitchStatus(known ? BasicPushStatus.SUCCESS : BasicPushStatus.FAILURE, "", PushDevice.isPushOn(context, VENDOR)));
    }

    /** The answer reports the alias held afterwards ("" once unsubscribed). */
    private static SubAliasStatus aliasStatus(Context context, String pushId, String alias, String held) {
        boolean known = pushId != null && pushId.equals(PushDevice.token(context, VENDOR)) && !TextUtils.isEmpty(alias);
        return new SubAliasStatus(known ? BasicPushStatus.SUCCESS : BasicPushStatus.FAILURE, "", pushId, held);
    }

    static void answer(Context context, String action, String method, Serializable payload) {
        PushDevice.toReceiver(context, new Intent(action)
                .putExtra(MzPushMessageReceiver.EXTRA_METHOD, method)
                .putExtra(MzPushMessageReceiver.EXTRA_PAYLOAD, payload));
    }
}
