/*
 * Stand-in for Huawei HMS Push's com.huawei.hms.push.RemoteMessage (not served): a data message as the
 * app's HmsMessageService receives it; the getters that the app reads.
 */
package com.huawei.hms.push;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {
    private final String token;
    private final String from;
    private final String messageId;
    private final String data;
    private final Map<String, String> dataOfMap;
    private final long sentTime;

    RemoteMessage(String token, String from, String messageId, String data, Map<String, String> dataOfMap, long sentTime) {
        this.token = token;
        this.from = from;
        this.messageId = messageId;
        this.data = data;
        this.dataOfMap = dataOfMap;
        this.sentTime = sentTime;
    }

    public String getData() { return data; }
    public Map<String, String> getDataOfMap() { return dataOfMap; }
    public String getToken() { return token; }
    public String getTo() { return token; }
    public String getFrom() { return from; }
    public Map<String, String> getAnalyticInfoMap() { return Collections.emptyMap(); }
    public String getCollapseKey() { return "-1"; }
    public String getMessageId() { return messageId; }
    public String getMessageType() { return null; }
    public int getOriginalUrgency() { return 2; }
    public int getReceiptMode() { return 0; }
    public int getSendMode() { return 0; }
    public long getSentTime() { return sentTime; }
    public int getTtl() { return 86400; }
    public int getUrgency() { return 2; }

    /** The display part of a notification message. */
    public static class Notification {
        private String channelId;
        private String title;
        private String body;
        private String sound;
        private String clickAction;
        private Uri imageUrl;
        private Integer importance;
        private String color;
        private int[] lightSettings;
        private long[] vibrateConfig;
        private Integer visibility;
        private Long when;
        private int notifyId;

        public String getChannelId() { return channelId; }
        public String getTitle() { return title; }
        public String getBody() { return body; }
        public String getSound() { return sound; }
        public String getClickAction() { return clickAction; }
        public Uri getImageUrl() { return imageUrl; }
        public Integer getImportance() { return importance; }
        public String getColor() { return color; }
        public int[] getLightSettings() { return lightSettings; }
        public long[] getVibrateConfig() { return vibrateConfig; }
        public Integer getVisibility() { return visibility; }
        public Long getWhen() { return when; }
        public int getNotifyId() { return notifyId; }
    }
}
