package com.fenretix.sdk.wepay.domain.req;

import java.io.Serializable;

/**
 * Base of every request body. isEncryption asks the request rewriter to send the body encrypted.
 */
public class EncryptionReq implements Serializable {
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
