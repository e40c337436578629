/*
 * Stand-in for Meizu Flyme Push's com.meizu.cloud.pushsdk.platform.message.SubTagsStatus (not served);
 * the app's receiver takes it, the app subscribes no tags.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {
    public SubTagsStatus(String code, String message) {
        super(code, message);
    }
}
