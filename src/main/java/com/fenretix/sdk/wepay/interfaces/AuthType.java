package com.fenretix.sdk.wepay.interfaces;

import com.fenretix.sdk.wepay.utils.PLogUtil;

/**
 * The businesses a caller may evoke. Each constant has the name of its EvokeCode, which maps the
 * two by name.
 */
public enum AuthType {
    AUTO_CHECK_CER,
    MANUAL_CHECK_CER,
    INSTALL_CERT,
    VERIFY_CERT,
    USER_INFO,
    SETUP_PAY_PASSWORD,
    FIND_PAY_PASSWORD,
    ADD_BANK_CARD,
    NONE_NUMBER_ADD_BANK_CARD,
    BIND_BANK_CARD_QUERY,
    ACCESS_OWN_PAYCODE,
    ACCESS_SAFETY,
    ACCESS_CARDlIST,
    ACCESS_APP_PAY_PAYMENT_RESULT,
    ACCESS_EVOKE_RESULT,
    AGREEMENT_CONFIRM,
    AUTH_PERSON,
    AUTH_USER,
    AUTH_IDCARD_PIC,
    WEB_PAY,
    APP_PAY,
    WITHHOLDING,
    TRANSFER,
    REDPACKET,
    RECHARGE,
    ONLINEPAY,
    SILENCE_RESCIND,
    VALIDATE_PASSWORD,
    CHECK_SMS,
    CHECK_PASSWORD;

    /**
     * Null and unknown names give null, which WalletPay.evoke reports as a failed check.
     */
    public static AuthType toEnum(String name) {
        try {
            return AuthType.valueOf(name);
        } catch (Throwable ex) {
            PLogUtil.w(String.format("Cannot be convert '%s' to %s enum", name, AuthType.class.getSimpleName()));
        }
        return null;
    }
}
