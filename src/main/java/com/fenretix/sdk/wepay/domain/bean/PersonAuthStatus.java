/*
 * Enumerates a user's authentication states, each with a description string and a label string,
 * and parses server values by constant name.
 */
package com.fenretix.sdk.wepay.domain.bean;

import com.fenretix.sdk.wepay.utils.PLogUtil;

/**
 * 用户实名认证状态
 */
public enum PersonAuthStatus {
    SUCCESS("认证成功","认证成功"),
    EXPIRED("已过期", "已过期"),
    NONE("未认证", "未认证");
    private final String desc;
    private final String label;

    PersonAuthStatus(String desc, String label) {
        this.desc = desc;
        this.label = label;
    }

    /**
     * Matching is by exact constant name; an unknown, misspelled or null status is logged as a
     * warning and treated as NONE.
     */
    public static PersonAuthStatus toEnum(String status) {
        try {
            return valueOf(status);
        } catch (Throwable t) {
            PLogUtil.w(String.format("Cannot be convert '%s' to %s enum", status, "PersonAuthStatus"));
            return NONE;
        }
    }

    public String getDesc() {
        return desc;
    }

    public String getLabel() {
        return label;
    }

}
