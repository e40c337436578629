package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.DazzlingColorLiveAuthBean;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer read into a DazzlingColorLiveAuthBean.
 */
public class DazzlingColorLiveAuthEntity extends ResultEntity<DazzlingColorLiveAuthBean> {
    private final String accessToken;
    private final Boolean withoutCodeStatus;

    public DazzlingColorLiveAuthEntity(String status, String code, String cause, String accessToken, Boolean withoutCodeStatus) {
        super(status, code, cause);
        this.accessToken = accessToken;
        this.withoutCodeStatus = withoutCodeStatus;
    }

    @Override
    public DazzlingColorLiveAuthBean toBean() {
        return new DazzlingColorLiveAuthBean(super.toBean(),
                StringX.orEmpty(accessToken),
                withoutCodeStatus != null && withoutCodeStatus);
    }
}
