package com.fenretix.sdk.wepay.domain.req;

/**
 * Checks the ID card number against the real-name data.
 */
public class AuthenticationIdNumReq extends EncryptionReq {
    private final String identificationNumber;

    public AuthenticationIdNumReq(String identificationNumber) {
        super(true);
        this.identificationNumber = identificationNumber;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }
}
