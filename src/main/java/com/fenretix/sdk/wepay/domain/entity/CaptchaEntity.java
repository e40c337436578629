package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.CaptchaBean;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer read into a CaptchaBean.
 */
public class CaptchaEntity extends ResultEntity<CaptchaBean> {
    private final String kaptchaId;

    public CaptchaEntity(String status, String code, String cause, String kaptchaId) {
        super(status, code, cause);
        this.kaptchaId = kaptchaId;
    }

    @Override
    public CaptchaBean toBean() {
        return new CaptchaBean(super.toBean(),
                StringX.orEmpty(kaptchaId));
    }
}
