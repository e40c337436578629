package com.fenretix.sdk.wepay.domain.req;

/**
 * <p>PageRequestReq class.</p>
 */
public class PageRequestReq extends EncryptionReq {
    /**
     * Neither the setters nor the constructors check the range, so any int set here, including
     * zero or negative, is kept as is.
     */
    private int limit;

    /**
     * <p>Constructor for PageRequestReq.</p>
     */
    public PageRequestReq() {
        // Defaults chain down: no arguments gives pageIndex 1, then limit 20, then encryption on.
        // So new PageRequestReq() equals new PageRequestReq(true, 20, 1).
        this(1);
    }

    /**
     * <p>Getter for the field <code>limit</code>.</p>
     *
     * @return a int.
     */
    public int getLimit() {
        return limit;
    }

    /**
     * <p>Getter for the field <code>pageIndex</code>.</p>
     *
     * @return a int.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * <p>Setter for the field <code>limit</code>.</p>
     *
     * @param limit a int.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * <p>Setter for the field <code>pageIndex</code>.</p>
     *
     * @param pageIndex a int.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    private int pageIndex;

    /**
     * <p>Constructor for PageRequestReq.</p>
     *
     * @param pageIndex a int.
     */
    public PageRequestReq(int pageIndex) {
        this(20, pageIndex);
    }

    /**
     * <p>Constructor for PageRequestReq.</p>
     *
     * @param limit     a int.
     * @param pageIndex a int.
     */
    public PageRequestReq(int limit, int pageIndex) {
        this(true, limit, pageIndex);
    }


    public PageRequestReq(boolean isEncrypt, int limit, int pageIndex) {
        super(isEncrypt);
        this.limit = limit;
        this.pageIndex = pageIndex;
    }
}
