package com.fenretix.sdk.wepay.domain.bean;

/**
 * A certificate the server issued: the Base64 pfx, and whether the id card pictures are still
 * wanted.
 */
public class GenerateCertResultBean extends ResultBean<GenerateCertResultBean> {

    private final String pfx;
    private final boolean needUploadIdCard;

    public GenerateCertResultBean(ResultBean<GenerateCertResultBean> resultBean, String pfx, boolean needUploadIdCard) {
        super(resultBean);
        this.pfx = pfx;
        this.needUploadIdCard = needUploadIdCard;
    }

    public String getPfx() {
        return pfx;
    }

    public boolean isNeedUploadIdCard() {
        return needUploadIdCard;
    }
}
