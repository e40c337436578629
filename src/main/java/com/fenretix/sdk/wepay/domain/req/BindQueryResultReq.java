package com.fenretix.sdk.wepay.domain.req;

/**
 * Asks how a card binding ended.
 */
public class BindQueryResultReq extends EncryptionReq {
    private final String bindCardId;
    private final String authType;

    public BindQueryResultReq(String bindCardId, String authType) {
        super(true);
        this.bindCardId = bindCardId;
        this.authType = authType;
    }

    public String getBindCardId() {
        return bindCardId;
    }

    public String getAuthType() {
        return authType;
    }
}
