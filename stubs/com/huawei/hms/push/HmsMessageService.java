/*
 * Stand-in for Huawei HMS Push's com.huawei.hms.push.HmsMessageService (not served): the app's service
 * declared for ACTION; the stand-in HmsMessaging and StandInPushServer hand it tokens and data messages.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
