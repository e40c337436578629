/*
 * Stand-in for Meizu Flyme Push's com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus (not served).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {
    private final boolean switchNotificationMessage;

    public PushSwitchStatus(String code, String message, boolean on) {
        super(code, message);
        this.switchNotificationMessage = on;
    }
}
