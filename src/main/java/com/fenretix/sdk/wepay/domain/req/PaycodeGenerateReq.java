package com.fenretix.sdk.wepay.domain.req;

/**
 * Asks for a new batch of pay codes; paycode is the last one shown.
 */
public class PaycodeGenerateReq extends EncryptionReq {
    private final String paycode;

    public PaycodeGenerateReq(String paycode) {
        super(true);
        this.paycode = paycode;
    }

    public String getPaycode() {
        return paycode;
    }
}
