package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.CheckPasswordBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;

/**
 * The server's answer read into a CheckPasswordBean.
 */
public class CheckPasswordEntity extends ResultEntity<CheckPasswordBean> {
    private final String safeStatus;

    public CheckPasswordEntity(String status, String code, String cause, String safeStatus) {
        super(status, code, cause);
        this.safeStatus = safeStatus;
    }

    @Override
    public CheckPasswordBean toBean() {
        return new CheckPasswordBean(super.toBean(),
                NetworkApiStatus.toEnum(safeStatus));
    }
}
