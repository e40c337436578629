package com.fenretix.sdk.wepay.domain.req;

/**
 * Asks for the agreements of the wallet, those of a bank when bankCode is set.
 */
public class AgreementQueryReq extends EncryptionReq {
    public static final AgreementQueryReq NONE_BANK_CODE = new AgreementQueryReq(null);

    private final String bankCode;

    public AgreementQueryReq(String bankCode) {
        super(true);
        this.bankCode = bankCode;
    }

    public String getBankCode() {
        return bankCode;
    }
}
