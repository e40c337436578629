/*
 * Stand-in for Meizu Flyme Push's com.meizu.cloud.pushsdk.handler.MzPushMessage (not served): a
 * notification message.
 */
package com.meizu.cloud.pushsdk.handler;

import java.io.Serializable;

public class MzPushMessage implements Serializable {
    private final String taskId;
    private final String title;
    private final String content;
    private final String selfDefineContentString;
    private final int notifyId;

    public MzPushMessage(String taskId, String title, String content, String selfDefineContentString, int notifyId) {
        this.taskId = taskId;
        this.title = title;
        this.content = content;
        this.selfDefineContentString = selfDefineContentString;
        this.notifyId = notifyId;
    }

    public int getNotifyId() {
        return notifyId;
    }
}
