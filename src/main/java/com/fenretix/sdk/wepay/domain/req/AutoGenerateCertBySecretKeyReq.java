package com.fenretix.sdk.wepay.domain.req;

/**
 * Body of the certificate request made without the user: the evoke token and the device it is for.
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
