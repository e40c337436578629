package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.GenerateCertResultBean;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer to generateCert and generateCertBySecretKey: the Base64 PKCS#12.
 */
public class GenerateCertResultEntity extends ResultEntity<GenerateCertResultBean> {
    private final String pfx;
    private final Boolean needUploadIdCard;

    public GenerateCertResultEntity(String status, String code, String cause, String pfx, Boolean needUploadIdCard) {
        super(status, code, cause);
        this.pfx = pfx;
        this.needUploadIdCard = needUploadIdCard;
    }

    @Override
    public GenerateCertResultBean toBean() {
        return new GenerateCertResultBean(super.toBean(), StringX.orEmpty(pfx), needUploadIdCard != null && needUploadIdCard);
    }
}
