/*
 * Stand-in for Meizu Flyme Push's com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus (not served);
 * the app's receiver takes it, the stand-in never unregisters.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {
    public UnRegisterStatus(String code, String message) {
        super(code, message);
    }
}
