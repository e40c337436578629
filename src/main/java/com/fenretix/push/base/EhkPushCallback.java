package com.fenretix.push.base;

/**
 * The interface Ehk push callback.
 * @param <T> 消息体结构
 */
public interface EhkPushCallback<T> {

    /**
     * 消息被点击
     *
     * @param msg the msg
     */
    void onMessageClicked(T msg);

    /**
     * 接收新消息
     *
     * @param msg the msg
     */
    void onMessageReceived(T msg);

    /**
     * New token.
     *
     * @param token the token
     */
    void onNewToken(String token);
}
