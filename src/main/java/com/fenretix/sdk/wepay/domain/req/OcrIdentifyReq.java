package com.fenretix.sdk.wepay.domain.req;

/**
 * Reads an ID card photo.
 */
public class OcrIdentifyReq extends EncryptionReq {
    private final String imageBase64;
    private final String requestId;
    private final String suffix;
    private final String type;

    public OcrIdentifyReq(String imageBase64, String requestId, String suffix, String type) {
        super(true);
        this.imageBase64 = imageBase64;
        this.requestId = requestId;
        this.suffix = suffix;
        this.type = type;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getType() {
        return type;
    }
}
