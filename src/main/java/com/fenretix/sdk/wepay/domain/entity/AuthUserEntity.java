package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.AuthUserBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer read into a AuthUserBean.
 */
public class AuthUserEntity extends ResultEntity<AuthUserBean> {
    private final String authStatus;
    private final String token;

    public AuthUserEntity(String status, String code, String cause, String authStatus, String token) {
        super(status, code, cause);
        this.authStatus = authStatus;
        this.token = token;
    }

    @Override
    public AuthUserBean toBean() {
        return new AuthUserBean(super.toBean(),
                NetworkApiStatus.toEnum(authStatus),
                StringX.orEmpty(token));
    }
}
