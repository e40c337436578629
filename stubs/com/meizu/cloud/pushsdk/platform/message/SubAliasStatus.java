/*
 * Stand-in for Meizu Flyme Push's com.meizu.cloud.pushsdk.platform.message.SubAliasStatus (not served).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {
    private final String pushId;
    private final String alias;

    public SubAliasStatus(String code, String message, String pushId, String alias) {
        super(code, message);
        this.pushId = pushId;
        this.alias = alias;
    }
}
