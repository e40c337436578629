package com.fenretix.sdk.wepay.domain.req;

/**
 * Turns face pay or password-free pay on, proven by a face photo.
 */
public class FaceSwitchReq extends EncryptionReq {
    private final String facePhoto;

    public FaceSwitchReq(String facePhoto) {
        super(true);
        this.facePhoto = facePhoto;
    }

    public String getFacePhoto() {
        return facePhoto;
    }
}
