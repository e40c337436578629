package com.fenretix.sdk.wepay.domain.req;

/**
 * <p>KaptchaPaymentReq class.</p>
 */
public class KaptchaPaymentReq extends EncryptionReq {
    private final String token;
    private final String kaptchaCode;

    /**
     * <p>Constructor for KaptchaPaymentReq.</p>
     *
     * @param token       a {@link java.lang.String} object.
     * @param kaptchaCode a {@link java.lang.String} object.
     */
    public KaptchaPaymentReq(String token, String kaptchaCode) {
        // Here isEncrypt is the last argument, unlike most sibling requests where it comes first.
        // This form always passes true.
        this(token, kaptchaCode, true);
    }

    /**
     * <p>Getter for the field <code>kaptchaCode</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getKaptchaCode() {
        return kaptchaCode;
    }

    /**
     * <p>Getter for the field <code>token</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getToken() {
        return token;
    }

    /**
     * Only constructor that lets a caller turn encryption off.
     */
    public KaptchaPaymentReq(String token, String kaptchaCode, boolean isEncrypt) {
        super(isEncrypt);
        this.token = token;
        this.kaptchaCode = kaptchaCode;
    }
}
