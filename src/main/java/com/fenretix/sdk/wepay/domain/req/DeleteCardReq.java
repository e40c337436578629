package com.fenretix.sdk.wepay.domain.req;

/**
 * <p>DeleteCardReq class.</p>
 */
public class DeleteCardReq extends EncryptionReq {
    private final String bindCardId;

    /**
     * <p>Constructor for DeleteCardReq.</p>
     *
     * @param bindCardId a {@link java.lang.String} object.
     */
    public DeleteCardReq(String bindCardId) {
        // This form always turns encryption on. Use the two-argument constructor to turn it off.
        this(true, bindCardId);

    }

    /**
     * <p>Getter for the field <code>bindCardId</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getBindCardId() {
        return bindCardId;
    }

    public DeleteCardReq(boolean isEncrypt, String bindCardId) {
        super(isEncrypt);
        this.bindCardId = bindCardId;
    }

}
