package com.fenretix.sdk.wepay.domain.bean;

/**
 * Result of switching password-free pay.
 */
public class FreePasswordResultBean extends ResultBean<FreePasswordResultBean> {
    private final String accessToken;
    private final boolean withoutCodeStatus;

    public FreePasswordResultBean(ResultBean<FreePasswordResultBean> resultBean, String accessToken, boolean withoutCodeStatus) {
        super(resultBean);
        this.accessToken = accessToken;
        this.withoutCodeStatus = withoutCodeStatus;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isWithoutCodeStatus() {
        return withoutCodeStatus;
    }
}
