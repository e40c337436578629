/*
 * Passes Honor push SDK events on to the binder of EhkHonorPushManager: non-null messages and
 * non-empty tokens go through, and anything else is dropped here.
 */
package com.fenretix.honor.push;

import android.text.TextUtils;

import com.fenretix.utils.extentions.ObjectX;
import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class EhkHonorMessageService extends HonorMessageService {
    @Override
    public void onMessageReceived(HonorPushDataMsg dataMsg) {
        if (dataMsg == null) {
            return;
        }
        // The binder is fetched from the enum singleton on every call, so the service itself keeps
        // no state.
        EhkHonorPushManager.PushBinder binder = EhkHonorPushManager.INSTANCE.binder;
        if (!ObjectX.checkNotNull(binder)) {
            return;
        }
        binder.onMessageReceived(dataMsg);
    }

    @Override
    public void onNewToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        EhkHonorPushManager.PushBinder binder = EhkHonorPushManager.INSTANCE.binder;
        if (!ObjectX.checkNotNull(binder)) {
            return;
        }
        binder.onNewToken(token);
    }
}
