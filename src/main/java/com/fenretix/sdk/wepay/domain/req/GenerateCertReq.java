package com.fenretix.sdk.wepay.domain.req;

/**
 * Asks for a device certificate on the strength of ID number and SMS code.
 */
public class GenerateCertReq extends EncryptionReq {
    private final String deviceName;
    private final String identificationNumber;
    private final String smsCaptcha;
    private final String kaptchaId;
    private final String osVersion;

    public GenerateCertReq(String deviceName, String identificationNumber, String smsCaptcha, String kaptchaId, String osVersion) {
        this(true, deviceName, identificationNumber, smsCaptcha, kaptchaId, osVersion);
    }

    public GenerateCertReq(boolean isEncrypt, String deviceName, String identificationNumber, String smsCaptcha, String kaptchaId, String osVersion) {
        super(isEncrypt);
        this.deviceName = deviceName;
        this.identificationNumber = identificationNumber;
        this.smsCaptcha = smsCaptcha;
        this.kaptchaId = kaptchaId;
        this.osVersion = osVersion;
    }

    public String getDeviceName() {
        return deviceName;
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

    public String getOsVersion() {
        return osVersion;
    }
}
