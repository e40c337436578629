package com.fenretix.sdk.wepay.domain.req;

/**
 * Asks for the real-name data of the wallet.
 */
public class UserInfoReq extends EncryptionReq {
    private final String requestId;

    public UserInfoReq(String requestId) {
        super(true);
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
