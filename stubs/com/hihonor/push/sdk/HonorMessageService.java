/*
 * Stand-in for Honor Push's com.hihonor.push.sdk.HonorMessageService (not served): the app's service
 * declared for ACTION; the stand-in client and StandInPushServer hand it tokens and data messages.
 */
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    public static final String ACTION = "com.hihonor.push.action.MESSAGING_EVENT";

    public void onMessageReceived(HonorPushDataMsg msg) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
