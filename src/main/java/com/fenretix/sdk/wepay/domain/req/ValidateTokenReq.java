package com.fenretix.sdk.wepay.domain.req;

/**
 * Checks an order token and asks for its business.
 */
public class ValidateTokenReq extends EncryptionReq {
    private final String token;

    public ValidateTokenReq(String token) {
        super(true);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
