package com.fenretix.sdk.wepay.domain.bean;

/**
 * Result of a real-name or SMS authentication.
 */
public class AuthUserBean extends ResultBean<AuthUserBean> {
    private final NetworkApiStatus authStatus;
    private final String token;

    public AuthUserBean(ResultBean<AuthUserBean> resultBean, NetworkApiStatus authStatus, String token) {
        super(resultBean);
        this.authStatus = authStatus;
        this.token = token;
    }

    public NetworkApiStatus getAuthStatus() {
        return authStatus;
    }

    public String getToken() {
        return token;
    }
}
