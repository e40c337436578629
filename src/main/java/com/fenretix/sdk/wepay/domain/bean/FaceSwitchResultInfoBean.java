package com.fenretix.sdk.wepay.domain.bean;

/**
 * Result of switching face pay.
 */
public class FaceSwitchResultInfoBean extends ResultBean<FaceSwitchResultInfoBean> {
    private final String accessToken;
    private final boolean withoutCodeStatus;

    public FaceSwitchResultInfoBean(ResultBean<FaceSwitchResultInfoBean> resultBean, String accessToken, boolean withoutCodeStatus) {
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
