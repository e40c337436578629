/*
 * Stand-in for Meizu Flyme Push's com.meizu.cloud.pushsdk.platform.message.BasicPushStatus (not served):
 * the code and message of a push operation's answer.
 */
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class BasicPushStatus implements Serializable {
    public static final String SUCCESS = "200";
    public static final String FAILURE = "500";
    private final String code;
    private final String message;

    public BasicPushStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Used by the stand-in's own PushManager. */
    public boolean isSuccess() {
        return SUCCESS.equals(code);
    }
}
