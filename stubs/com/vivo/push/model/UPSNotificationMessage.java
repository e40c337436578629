/*
 * Stand-in for Vivo Push's com.vivo.push.model.UPSNotificationMessage (not served): a notification message.
 */
package com.vivo.push.model;

import java.io.Serializable;
import java.util.HashMap;

public class UPSNotificationMessage implements Serializable {
    private final long msgId;
    private final String title;
    private final String content;
    private final String skipContent;
    private final HashMap<String, String> params;

    public UPSNotificationMessage(long msgId, String title, String content, String skipContent, HashMap<String, String> params) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.skipContent = skipContent;
        this.params = params;
    }
}
