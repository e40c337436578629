package com.fenretix.sdk.wepay.domain.bean;

/**
 * Result of checking or setting the pay password.
 */
public class CheckPasswordBean extends ResultBean<CheckPasswordBean> {
    private final NetworkApiStatus safeStatus;

    public CheckPasswordBean(ResultBean<CheckPasswordBean> resultBean, NetworkApiStatus safeStatus) {
        super(resultBean);
        this.safeStatus = safeStatus;
    }

    public NetworkApiStatus getSafeStatus() {
        return safeStatus;
    }
}
