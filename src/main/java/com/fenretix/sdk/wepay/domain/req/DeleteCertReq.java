package com.fenretix.sdk.wepay.domain.req;

/**
 * Deletes the certificate of a device.
 */
public class DeleteCertReq extends EncryptionReq {
    private final String deviceNo;

    public DeleteCertReq(String deviceNo) {
        this(true, deviceNo);
    }

    public DeleteCertReq(boolean isEncrypt, String deviceNo) {
        super(isEncrypt);
        this.deviceNo = deviceNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }
}
