package com.fenretix.sdk.wepay.domain.req;

/**
 * A request that names an order token.
 */
public class TokenReq extends EncryptionReq {
    private final String token;

    public TokenReq(String token) {
        super(true);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
