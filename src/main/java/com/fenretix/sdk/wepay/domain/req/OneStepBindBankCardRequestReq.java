package com.fenretix.sdk.wepay.domain.req;

/**
 * Binds a card at the bank's page, without its number.
 */
public class OneStepBindBankCardRequestReq extends EncryptionReq {
    private final String bankCode;
    private final String bankCardType;
    private final String callbackUrl;

    public OneStepBindBankCardRequestReq(String bankCode, String bankCardType, String callbackUrl) {
        super(true);
        this.bankCode = bankCode;
        this.bankCardType = bankCardType;
        this.callbackUrl = callbackUrl;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankCardType() {
        return bankCardType;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
