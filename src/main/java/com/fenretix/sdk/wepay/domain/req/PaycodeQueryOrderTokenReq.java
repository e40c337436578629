package com.fenretix.sdk.wepay.domain.req;

/**
 * Asks for the order a shown pay code was paid with.
 */
public class PaycodeQueryOrderTokenReq extends EncryptionReq {
    private final String walletId;

    public PaycodeQueryOrderTokenReq(String walletId) {
        super(true);
        this.walletId = walletId;
    }

    public String getWalletId() {
        return walletId;
    }
}
