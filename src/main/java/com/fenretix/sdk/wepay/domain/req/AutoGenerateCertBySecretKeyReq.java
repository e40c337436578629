package com.fenretix.sdk.wepay.domain.req;

/**
 * Asks for a device certificate on the strength of an order token.
 */
public class AutoGenerateCertBySecretKeyReq extends EncryptionReq {
    private final String token;
    private final String deviceName;
    private final String osVersion;

    public AutoGenerateCertBySecretKeyReq(String token, String deviceName, String osVersion) {
        super(true);
        this.token = token;
        this.deviceName = deviceName;
        this.osVersion = osVersion;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }
}
