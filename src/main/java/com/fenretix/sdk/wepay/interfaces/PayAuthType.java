package com.fenretix.sdk.wepay.interfaces;

import com.fenretix.sdk.wepay.utils.PLogUtil;

/**
 * How a payment is confirmed. The public twin of PayAuthTypeBizProxy, with the same names plus
 * UNKNOWN.
 */
public enum PayAuthType {
    PAY_PASSWORD,
    FORCE_PAY_PASSWORD,
    FACE_SCAN,
    FORCE_FACE_SCAN,
    KAPTCHA_AUTH,
    NEED_KAPTCHA,
    UNKNOWN;

    /**
     * Null and unknown names give the fallback.
     */
    public static PayAuthType toEnum(String name, PayAuthType fallback) {
        try {
            return PayAuthType.valueOf(name);
        } catch (Throwable ex) {
            PLogUtil.w(String.format("Cannot be convert '%s' to %s enum", name, PayAuthType.class.getSimpleName()));
        }
        return fallback;
    }
}
