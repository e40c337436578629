package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.FaceSwitchResultInfoBean;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer read into a FaceSwitchResultInfoBean.
 */
public class FaceSwitchResultInfoEntity extends ResultEntity<FaceSwitchResultInfoBean> {
    private final String accessToken;
    private final Boolean withoutCodeStatus;

    public FaceSwitchResultInfoEntity(String status, String code, String cause, String accessToken, Boolean withoutCodeStatus) {
        super(status, code, cause);
        this.accessToken = accessToken;
        this.withoutCodeStatus = withoutCodeStatus;
    }

    @Override
    public FaceSwitchResultInfoBean toBean() {
        return new FaceSwitchResultInfoBean(super.toBean(),
                StringX.orEmpty(accessToken),
                withoutCodeStatus != null && withoutCodeStatus);
    }
}
