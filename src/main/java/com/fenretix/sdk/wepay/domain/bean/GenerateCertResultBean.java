package com.fenretix.sdk.wepay.domain.bean;

/**
 * An issued device certificate: the Base64 PKCS#12.
 */
public class GenerateCertResultBean extends ResultBean<GenerateCertResultBean> {
    private final String pfx;
    private final String kaptchaId;
    private final boolean needUploadIdCard;

    public GenerateCertResultBean(ResultBean<GenerateCertResultBean> resultBean, String pfx, String kaptchaId, boolean needUploadIdCard) {
        super(resultBean);
        this.pfx = pfx;
        this.kaptchaId = kaptchaId;
        this.needUploadIdCard = needUploadIdCard;
    }

    public String getPfx() {
        return pfx;
    }

    public String getKaptchaId() {
        return kaptchaId;
    }

    public boolean isNeedUploadIdCard() {
        return needUploadIdCard;
    }
}
