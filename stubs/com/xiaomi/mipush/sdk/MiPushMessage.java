/*
 * Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushMessage (not served): a notification message.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;

public class MiPushMessage implements Serializable {
    private final String messageId;
    private final String alias;
    private final String title;
    private final String description;
    private final String content;
    private final int notifyId;
    private final HashMap<String, String> extra;

    MiPushMessage(String messageId, String alias, String title, String description, String content, int notifyId, HashMap<String, String> extra) {
        this.messageId = messageId;
        this.alias = alias;
        this.title = title;
        this.description = description;
        this.content = content;
        this.notifyId = notifyId;
        this.extra = extra;
    }
}
