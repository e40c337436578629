package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.FreePasswordResultBean;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer read into a FreePasswordResultBean.
 */
public class FreePasswordResultEntity extends ResultEntity<FreePasswordResultBean> {
    private final String accessToken;
    private final Boolean withoutCodeStatus;

    public FreePasswordResultEntity(String status, String code, String cause, String accessToken, Boolean withoutCodeStatus) {
        super(status, code, cause);
        this.accessToken = accessToken;
        this.withoutCodeStatus = withoutCodeStatus;
    }

    @Override
    public FreePasswordResultBean toBean() {
        return new FreePasswordResultBean(super.toBean(),
                StringX.orEmpty(accessToken),
                withoutCodeStatus != null && withoutCodeStatus);
    }
}
