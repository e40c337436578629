/*
 * Carries a checkout request's token, bound card id, payment model, auth type, pay password and
 * face photo in final fields on top of EncryptionReq, and can produce copies of itself. Both
 * public shorthand constructors forward to the boolean constructor with isEncrypt true. Copying
 * runs copy() into copy(me) into copy(map): CopyUtils.toProps turns the instance into a property
 * map, which is handed to CopyUtils.copy. Any exception on that path ends in a printed stack trace
 * and a null result.
 */
package com.fenretix.sdk.wepay.domain.req;

import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;
import com.fenretix.utils.extentions.StringX;

import java.util.Map;

/**
 * <p>CheckoutCounterReq class.</p>
 */
public class CheckoutCounterReq extends EncryptionReq implements Copy<CheckoutCounterReq> {

    /**
     * <p>Constructor for CheckoutCounterReq.</p>
     *
     * @param token a {@link java.lang.String} object.
     * @param bindCardId a {@link java.lang.String} object.
     * @param paymentModel a {@link java.lang.String} object.
     * @param payAuthType a {@link java.lang.String} object.
     * @param payPassWord a {@link java.lang.String} object.
     */
    public CheckoutCounterReq(String token, String bindCardId, String paymentModel, String payAuthType, String payPassWord) {
        // Without a photo argument the request carries StringX.empty() as facePhoto, so callers of
        // this form never choose field 5.
        this(true, token, bindCardId, paymentModel, payAuthType, payPassWord, StringX.empty());
    }

    @CopyUniqueConstructor
    public CheckoutCounterReq(@CopyField(0) String token, @CopyField(1) String bindCardId, @CopyField(2) String paymentModel, @CopyField(3) String payAuthType, @CopyField(4) String payPassWord, @CopyField(5) String facePhoto) {
        this(true, token, bindCardId, paymentModel, payAuthType, payPassWord, facePhoto);
    }

    @CopyField(0)
    private final String token;
    @CopyField(1)
    private final String bindCardId;
    @CopyField(2)
    private final String paymentModel;
    @CopyField(3)
    private final String payAuthType;
    @CopyField(4)
    private final String payPassWord;
    @CopyField(5)
    private final String facePhoto;

    public CheckoutCounterReq(boolean isEncrypt, String token, String bindCardId, String paymentModel, String payAuthType, String payPassWord, String facePhoto) {
        // isEncrypt is passed to EncryptionReq before any field is set, and the shorthand
        // constructors pass true.
        super(isEncrypt);
        this.token = token;
        this.bindCardId = bindCardId;
        this.paymentModel = paymentModel;
        this.payAuthType = payAuthType;
        this.payPassWord = payPassWord;
        this.facePhoto = facePhoto;
    }

    @Override
    public CheckoutCounterReq copy() {
        return copy(this);
    }

    @Override
    public CheckoutCounterReq copy(CheckoutCounterReq me) {
        try {
            return copy(CopyUtils.toProps(me));
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null rather than throwing, so callers of copy() must check the result.
            return null;

        }
    }

    @Override
    public CheckoutCounterReq copy(Map<String, ?> properties) {
        try {
            return CopyUtils.copy(this, properties);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
