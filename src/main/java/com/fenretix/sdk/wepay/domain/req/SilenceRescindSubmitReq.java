/*
 * Holds a token, a face photo and its suffix in final fields on top of EncryptionReq, and copies
 * itself through CopyUtils. The three-argument constructor forwards with isEncrypt true. copy()
 * passes this to copy(me), which converts it with CopyUtils.toProps and hands the map to
 * CopyUtils.copy.
 */
package com.fenretix.sdk.wepay.domain.req;

import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;

import java.util.Map;

/**
 * 免密撤销
 */
public class SilenceRescindSubmitReq extends EncryptionReq implements Copy<SilenceRescindSubmitReq> {
    @CopyUniqueConstructor
    public SilenceRescindSubmitReq(@CopyField(0) String token, @CopyField(1) String facePhoto, @CopyField(2) String suffix) {

        this(true, token, facePhoto, suffix);
    }

    @CopyField(0)
    private final String token;
    @CopyField(1)
    private final String facePhoto;
    @CopyField(2)
    private final String suffix;

    public SilenceRescindSubmitReq(boolean isEncrypt, String token, String facePhoto, String suffix) {
        super(isEncrypt);
        this.token = token;
        this.facePhoto = facePhoto;
        this.suffix = suffix;
    }

    @Override
    public SilenceRescindSubmitReq copy() {
        return copy(this);
    }

    @Override
    public SilenceRescindSubmitReq copy(SilenceRescindSubmitReq me) {
        try {
            return copy(CopyUtils.toProps(me));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed conversion or copy is printed and turned into null, not rethrown.
            return null;
        }
    }

    @Override
    public SilenceRescindSubmitReq copy(Map<String, ?> properties) {
        try {
            return CopyUtils.copy(this, properties);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
