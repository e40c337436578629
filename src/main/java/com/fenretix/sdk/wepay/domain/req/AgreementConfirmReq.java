package com.fenretix.sdk.wepay.domain.req;

/**
 * Confirms one agreement of the wallet.
 */
public class AgreementConfirmReq extends EncryptionReq {
    private final String id;

    public AgreementConfirmReq(String id) {
        super(true);
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
