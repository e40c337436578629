package com.fenretix.sdk.wepay.domain.req;

/**
 * <p>PasswordReq class.</p>
 */
public class PasswordReq extends EncryptionReq {
    private final String token;
    private final String payPassWord;
    private final String originalPayPassWord;


    /**
     * <p>checkPassword.</p>
     *
     * @param payPassWord a {@link java.lang.String} object.
     * @return a {@link com.fenretix.sdk.wepay.domain.req.PasswordReq} object.
     */
    public static PasswordReq checkPassword(String payPassWord) {
        // checkPassword, setupPassword and weakPassword build identical requests with only the
        // password set. Nothing in the object itself tells them apart.
        return new PasswordReq(null, payPassWord, null);
    }

    /**
     * <p>forgetPassword.</p>
     *
     * @param token       a {@link java.lang.String} object.
     * @param payPassWord a {@link java.lang.String} object.
     * @return a {@link com.fenretix.sdk.wepay.domain.req.PasswordReq} object.
     */
    public static PasswordReq forgetPassword(String token, String payPassWord) {
        // Only factory that carries a token.
        return new PasswordReq(token, payPassWord, null);
    }

    /**
     * <p>modifyPassword.</p>
     *
     * @param payPassWord         a {@link java.lang.String} object.
     * @param originalPayPassWord a {@link java.lang.String} object.
     * @return a {@link com.fenretix.sdk.wepay.domain.req.PasswordReq} object.
     */
    public static PasswordReq modifyPassword(String payPassWord, String originalPayPassWord) {
        // Only factory that fills originalPayPassWord. The new password comes first, the original
        // second.
        return new PasswordReq(null, payPassWord, originalPayPassWord);
    }

    /**
     * <p>setupPassword.</p>
     *
     * @param payPassWord a {@link java.lang.String} object.
     * @return a {@link com.fenretix.sdk.wepay.domain.req.PasswordReq} object.
     */
    public static PasswordReq setupPassword(String payPassWord) {
        return new PasswordReq(null, payPassWord, null);
    }

    /**
     * <p>weakPassword.</p>
     *
     * @param payPassWord a {@link java.lang.String} object.
     * @return a {@link com.fenretix.sdk.wepay.domain.req.PasswordReq} object.
     */
    public static PasswordReq weakPassword(String payPassWord) {
        return new PasswordReq(null, payPassWord, null);
    }

    /**
     * Constructors are private, so instances come only from the static factories, all with
     * encryption on.
     */
    private PasswordReq(String token, String payPassWord, String originalPayPassWord) {
        this(true, token, payPassWord, originalPayPassWord);
    }

    private PasswordReq(String payPassWord) {
        this(true, null, payPassWord, null);
    }

    private PasswordReq(boolean isEncrypt, String token, String payPassWord, String originalPayPassWord) {
        super(isEncrypt);
        this.token = token;
        this.payPassWord = payPassWord;
        this.originalPayPassWord = originalPayPassWord;
    }
}
