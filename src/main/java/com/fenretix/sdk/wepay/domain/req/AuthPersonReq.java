package com.fenretix.sdk.wepay.domain.req;

/**
 * Real-name check of the wallet owner.
 */
public class AuthPersonReq extends EncryptionReq {
    private final String facePhoto;

    public AuthPersonReq(String facePhoto) {
        super(true);
        this.facePhoto = facePhoto;
    }

    public String getFacePhoto() {
        return facePhoto;
    }
}
