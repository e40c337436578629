package com.fenretix.sdk.wepay.domain.bean;

/**
 * A liveness check session.
 */
public class DazzlingColorLiveAuthBean extends ResultBean<DazzlingColorLiveAuthBean> {
    private final String accessToken;
    private final boolean withoutCodeStatus;

    public DazzlingColorLiveAuthBean(ResultBean<DazzlingColorLiveAuthBean> resultBean, String accessToken, boolean withoutCodeStatus) {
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
