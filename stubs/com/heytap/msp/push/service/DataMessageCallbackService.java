/*
 * Stand-in for Oppo's Heytap push SDK com.heytap.msp.push.service.DataMessageCallbackService (not served):
 * the app's service for ACTION, which the stand-in device uses on Android 10 and later.
 */
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {
    public static final String ACTION = "com.heytap.msp.push.RECEIVE_MCS_MESSAGE";

    public void processMessage(Context context, DataMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
