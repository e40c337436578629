package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.GenerateCertResultBean;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer read into a GenerateCertResultBean.
 */
public class GenerateCertResultEntity extends ResultEntity<GenerateCertResultBean> {
    private final String pfx;
    private final String kaptchaId;
    private final Boolean needUploadIdCard;

    public GenerateCertResultEntity(String status, String code, String cause, String pfx, String kaptchaId, Boolean needUploadIdCard) {
        super(status, code, cause);
        this.pfx = pfx;
        this.kaptchaId = kaptchaId;
        this.needUploadIdCard = needUploadIdCard;
    }

    @Override
    public GenerateCertResultBean toBean() {
        return new GenerateCertResultBean(super.toBean(),
                StringX.orEmpty(pfx),
                StringX.orEmpty(kaptchaId),
                needUploadIdCard != null && needUploadIdCard);
    }
}
