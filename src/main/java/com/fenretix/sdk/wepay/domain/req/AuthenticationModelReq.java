package com.fenretix.sdk.wepay.domain.req;

/**
 * Authenticates the user with ID number and SMS code.
 */
public class AuthenticationModelReq extends EncryptionReq {
    private final String identificationNumber;
    private final String smsCaptcha;
    private final String kaptchaId;

    public AuthenticationModelReq(String identificationNumber, String smsCaptcha, String kaptchaId) {
        super(true);
        this.identificationNumber = identificationNumber;
        this.smsCaptcha = smsCaptcha;
        this.kaptchaId = kaptchaId;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public String getSmsCaptcha() {
        return smsCaptcha;
    }

    public String getKaptchaId() {
        return kaptchaId;
    }
}
