package com.fenretix.sdk.wepay.domain.req;

/**
 * Body of /clientToken/validateAndQueryInfo: the token the caller evoked with.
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
