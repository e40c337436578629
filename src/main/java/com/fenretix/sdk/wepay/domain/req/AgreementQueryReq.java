package com.fenretix.sdk.wepay.domain.req;

/**
 * Body of the agreement query: the agreements of a bank channel, or with an empty channel those
 * of the wallet itself.
 */
public class AgreementQueryReq extends EncryptionReq {

    public static final AgreementQueryReq NONE_BANK_CODE = new AgreementQueryReq("");

    private final String channelCode;

    public AgreementQueryReq(String channelCode) {
        super(true);
        this.channelCode = channelCode;
    }

    public String getChannelCode() {
        return channelCode;
    }
}
