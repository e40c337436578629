/*
 * Stand-in for Meizu Flyme Push's com.meizu.cloud.pushsdk.MzPushMessageReceiver (not served): the app's
 * receiver for the Flyme push actions; onReceive hands each broadcast of the stand-in device to its
 * callback.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String REGISTER = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    static final String EXTRA_METHOD = "standin.method";
    static final String EXTRA_PAYLOAD = "standin.payload";
    static final String ARRIVED = "arrived";
    static final String CLICKED = "clicked";
    static final String REGISTER_STATUS = "registerStatus";
    static final String SUB_ALIAS_STATUS = "subAliasStatus";
    static final String PUSH_STATUS = "pushStatus";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        String method = intent.getStringExtra(EXTRA_METHOD);
        if (ARRIVED.equals(method)) onNotificationArrived(context, (MzPushMessage) payload);
        else if (CLICKED.equals(method)) onNotificationClicked(context, (MzPushMessage) payload);
        else if (REGISTER_STATUS.equals(method)) onRegisterStatus(context, (RegisterStatus) payload);
        else if (SUB_ALIAS_STATUS.equals(method)) onSubAliasStatus(context, (SubAliasStatus) payload);
        else if (PUSH_STATUS.equals(method)) onPushStatus(context, (PushSwitchStatus) payload);
    }

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);
}
