/*
 * Stand-in for Oppo's Heytap push SDK com.heytap.msp.push.mode.DataMessage (not served): a data message.
 */
package com.heytap.msp.push.mode;

public class DataMessage {
    private final String messageID;
    private final String appPackage;
    private final String title;
    private final String content;
    private final int notifyID;

    public DataMessage(String messageID, String appPackage, String title, String content, int notifyID) {
        this.messageID = messageID;
        this.appPackage = appPackage;
        this.title = title;
        this.content = content;
        this.notifyID = notifyID;
    }
}
