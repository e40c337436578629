/*
 * Holds a token, pay password, auth type and face photo in final fields on top of EncryptionReq
 * and copies itself through CopyUtils. The four-argument constructor forwards with isEncrypt true,
 * while the boolean constructor lets a caller choose. copy() passes this to copy(me), which
 * converts it with CopyUtils.toProps and hands the resulting map to CopyUtils.copy(this,
 * properties). An exception in either step is printed and yields null.
 */
package com.fenretix.sdk.wepay.domain.req;

import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;

import java.util.Map;

/**
 * <p>ValidatePasswordReq class.</p>
 */
public class ValidatePasswordReq extends EncryptionReq implements Copy<ValidatePasswordReq> {

    /**
     * <p>Constructor for ValidatePasswordReq.</p>
     *
     * @param token       a {@link java.lang.String} object.
     * @param payPassWord a {@link java.lang.String} object.
     * @param authType    a {@link java.lang.String} object.
     * @param facePhoto   a {@link java.lang.String} object.
     */

    @CopyUniqueConstructor
    public ValidatePasswordReq(@CopyField(0) String token, @CopyField(1) String payPassWord, @CopyField(2) String authType, @CopyField(3) String facePhoto) {
        // Indices 0 to 3 on these parameters match the @CopyField indices on token, payPassWord,
        // authType and facePhoto, so keep them aligned when changing fields.
        this(true, token, payPassWord, authType, facePhoto);
    }

    @CopyField(0)
    private final String token;
    @CopyField(1)
    private final String payPassWord;
    @CopyField(2)
    private final String authType;
    @CopyField(3)
    private final String facePhoto;

    public ValidatePasswordReq(boolean isEncrypt, String token, String payPassWord, String authType, String facePhoto) {
        // The superclass receives isEncrypt before the fields are assigned, since Java requires
        // the super call to come first.
        super(isEncrypt);
        this.token = token;
        this.payPassWord = payPassWord;
        this.authType = authType;
        this.facePhoto = facePhoto;
    }

    @Override
    public ValidatePasswordReq copy() {
        return copy(this);
    }

    @Override
    public ValidatePasswordReq copy(ValidatePasswordReq me) {
        try {
            return copy(CopyUtils.toProps(me));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ValidatePasswordReq copy(Map<String, ?> properties) {
        try {
            return CopyUtils.copy(this, properties);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
