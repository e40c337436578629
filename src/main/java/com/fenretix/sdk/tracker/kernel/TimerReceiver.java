/*
 * Routes the two upload alarms to their uploaders by matching the incoming action.
 */
package com.fenretix.sdk.tracker.kernel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenretix.sdk.tracker.kernel.net.NetworkBehaviorTrackUploader;
import com.fenretix.sdk.tracker.kernel.user.UserBehaviorTrackUploader;
import com.fenretix.sdk.wepay.utils.LogUtil;

public class TimerReceiver extends BroadcastReceiver {

    public static String ACTION_UPLOAD_USER_BEHAVIOR_TIMER(Context context) {
        // The package-name prefix keeps each host app's action distinct.
        return context.getPackageName() + ".com.fenretix.tracker.ACTION_UPLOAD_USER_BEHAVIOR_TIMER";
    }

    public static String ACTION_UPLOAD_NETWORK_BEHAVIOR_TIMER(Context context) {
        return context.getPackageName() + ".com.fenretix.tracker.ACTION_UPLOAD_NETWORK_BEHAVIOR_TIMER";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("ACTION = " + intent.getAction());
        if (ACTION_UPLOAD_USER_BEHAVIOR_TIMER(context).equals(intent.getAction())) {
            // The user-behavior timer refreshes the tracker config before waking the uploader; the
            // network timer only wakes its uploader.
            UserBehaviorTrackUploader.INSTANCE.refreshConfigOfTracker();
            UserBehaviorTrackUploader.INSTANCE.notifyLooper();
            return;
        }
        // Any other action is logged and ignored.
        if (ACTION_UPLOAD_NETWORK_BEHAVIOR_TIMER(context).equals(intent.getAction())) {
            NetworkBehaviorTrackUploader.INSTANCE.notifyLooper();
        }
    }
}
