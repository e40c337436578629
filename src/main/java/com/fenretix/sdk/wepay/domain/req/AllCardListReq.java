package com.fenretix.sdk.wepay.domain.req;

/**
 * Asks for the payment modes of an order.
 */
public class AllCardListReq extends EncryptionReq {
    private final String token;
    private final String payAuthType;

    public AllCardListReq(String token, String payAuthType) {
        super(true);
        this.token = token;
        this.payAuthType = payAuthType;
    }

    public String getToken() {
        return token;
    }

    public String getPayAuthType() {
        return payAuthType;
    }
}
