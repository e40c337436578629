package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.AuthSmsResultBean;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer read into a AuthSmsResultBean.
 */
public class AuthSmsResultEntity extends ResultEntity<AuthSmsResultBean> {
    private final String kaptchaId;
    private final String nameDesc;
    private final String mobileDesc;
    private final String idCardNoDesc;

    public AuthSmsResultEntity(String status, String code, String cause, String kaptchaId, String nameDesc, String mobileDesc, String idCardNoDesc) {
        super(status, code, cause);
        this.kaptchaId = kaptchaId;
        this.nameDesc = nameDesc;
        this.mobileDesc = mobileDesc;
        this.idCardNoDesc = idCardNoDesc;
    }

    @Override
    public AuthSmsResultBean toBean() {
        return new AuthSmsResultBean(super.toBean(),
                StringX.orEmpty(kaptchaId),
                StringX.orEmpty(nameDesc),
                StringX.orEmpty(mobileDesc),
                StringX.orEmpty(idCardNoDesc));
    }
}
