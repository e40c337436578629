package com.fenretix.sdk.wepay.domain.req;

/**
 * <p>QueryBindCardReq class.</p>
 */
public class QueryBindCardReq extends EncryptionReq {
    /**
     * Unlike most sibling requests these fields are not final. The setters can change token and
     * bindCardId after construction.
     */
    private String bindCardId;
    private String token;

    /**
     * <p>Constructor for QueryBindCardReq.</p>
     *
     * @param token      a {@link java.lang.String} object.
     * @param bindCardId a {@link java.lang.String} object.
     */
    public QueryBindCardReq(String token, String bindCardId) {
        // isEncrypt goes last here, and this form always sets it to true.
        this(token, bindCardId, true);
    }

    /**
     * <p>Getter for the field <code>bindCardId</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getBindCardId() {
        return bindCardId;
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
     * <p>Setter for the field <code>bindCardId</code>.</p>
     *
     * @param bindCardId a {@link java.lang.String} object.
     */
    public void setBindCardId(String bindCardId) {
        this.bindCardId = bindCardId;
    }

    /**
     * <p>Setter for the field <code>token</code>.</p>
     *
     * @param token a {@link java.lang.String} object.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public QueryBindCardReq(String token, String bindCardId, boolean isEncrypt) {
        super(isEncrypt);
        this.token = token;
        this.bindCardId = bindCardId;
    }
}
