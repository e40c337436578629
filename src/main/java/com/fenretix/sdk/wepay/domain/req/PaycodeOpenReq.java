package com.fenretix.sdk.wepay.domain.req;

/**
 * Opens pay codes, proven by the pay password.
 */
public class PaycodeOpenReq extends EncryptionReq {
    private final String payPassWord;

    public PaycodeOpenReq(String payPassWord) {
        super(true);
        this.payPassWord = payPassWord;
    }

    public String getPayPassWord() {
        return payPassWord;
    }
}
