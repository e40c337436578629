package com.fenretix.push.base;

import java.util.Map;

/**
 * The interface Ehk push manager.
 */
public interface EhkIPushManager {

    /**
     * The constant TAG.
     */
    String TAG = "EhkIPushManager";

    /**
     * The constant PREFIX.
     */
    String PREFIX = "str-";

    /**
     * 清除别名
     */
    default void clearAlias(String optOutTags) {
    }

    /**
     * Gets platform.
     *
     * @return the platform
     */
    PushPlatform getPlatform();

    /**
     * 初始化建立连接
     */
    void initialize();

    /**
     * Is support push boolean.
     *
     * @return the boolean
     */
    boolean isSupportPush();

    /**
     * 打开通知设置
     */
    default void openNotificationSettings() {
    }

    /**
     * 设置别名
     * @param tags 别名
     */
    default void setAlias(String tags) {
    }

    /**
     * 设置角标
     * @param num 角标数量
     */
    default void setBadge(int num) {
    }

    /**
     * Sets callback.
     *
     * @param callback the callback
     */
    void setCallback(EhkPushCallback<Map<String, Object>> callback);

    /**
     * Start push.
     */
    void startPush();

    /**
     * Stop push.
     */
    void stopPush();
}
