package com.fenretix.sdk.wepay.domain.bean;

/**
 * Result of sending the authentication SMS: the code id and the masked real-name data.
 */
public class AuthSmsResultBean extends ResultBean<AuthSmsResultBean> {
    private final String kaptchaId;
    private final String nameDesc;
    private final String mobileDesc;
    private final String idCardNoDesc;

    public AuthSmsResultBean(ResultBean<AuthSmsResultBean> resultBean, String kaptchaId, String nameDesc, String mobileDesc, String idCardNoDesc) {
        super(resultBean);
        this.kaptchaId = kaptchaId;
        this.nameDesc = nameDesc;
        this.mobileDesc = mobileDesc;
        this.idCardNoDesc = idCardNoDesc;
    }

    public String getKaptchaId() {
        return kaptchaId;
    }

    public String getNameDesc() {
        return nameDesc;
    }

    public String getMobileDesc() {
        return mobileDesc;
    }

    public String getIdCardNoDesc() {
        return idCardNoDesc;
    }
}
