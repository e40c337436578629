package com.fenretix.sdk.wepay.domain.req;

/**
 * Asks for a liveness check session.
 */
public class DazzlingColorLiveAuthReq extends EncryptionReq {
    private final String token;
    private final String businessType;

    public DazzlingColorLiveAuthReq(String token, String businessType) {
        super(true);
        this.token = token;
        this.businessType = businessType;
    }

    public String getToken() {
        return token;
    }

    public String getBusinessType() {
        return businessType;
    }
}
