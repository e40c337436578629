/*
 * Stand-in for Oppo's Heytap push SDK com.heytap.msp.push.callback.ISetAppNotificationCallBackService
 * (not served).
 */
package com.heytap.msp.push.callback;

public interface ISetAppNotificationCallBackService {
    void onSetAppNotificationSwitch(int responseCode);
}
