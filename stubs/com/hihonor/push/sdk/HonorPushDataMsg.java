/*
 * Stand-in for Honor Push's com.hihonor.push.sdk.HonorPushDataMsg (not served): a data message.
 */
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
    private final long msgId;
    private final int type;
    private final String data;

    HonorPushDataMsg(long msgId, int type, String data) {
        this.msgId = msgId;
        this.type = type;
        this.data = data;
    }
}
