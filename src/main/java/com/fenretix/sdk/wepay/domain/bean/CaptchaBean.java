package com.fenretix.sdk.wepay.domain.bean;

/**
 * A sent SMS code: the id to confirm it with.
 */
public class CaptchaBean extends ResultBean<CaptchaBean> {
    private final String kaptchaId;

    public CaptchaBean(ResultBean<CaptchaBean> resultBean, String kaptchaId) {
        super(resultBean);
        this.kaptchaId = kaptchaId;
    }

    public String getKaptchaId() {
        return kaptchaId;
    }
}
