package com.fenretix.sdk.wepay.domain.req;

/**
 * Base of the request bodies: whether the wallet server should get this body encrypted.
 */
public class EncryptionReq {

    private final boolean isEncryption;

    public EncryptionReq(boolean isEncrypt) {
        this.isEncryption = isEncrypt;
    }

    public static EncryptionReq enable() {
        return new EncryptionReq(true);
    }

    public static EncryptionReq disable() {
        return new EncryptionReq(false);
    }

    public boolean isEncryption() {
        return isEncryption;
    }
}
