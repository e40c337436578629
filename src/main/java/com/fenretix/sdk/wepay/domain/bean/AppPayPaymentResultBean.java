package com.fenretix.sdk.wepay.domain.bean;

/**
 * Result of an app-pay order queried by its token.
 */
public class AppPayPaymentResultBean extends ResultBean<AppPayPaymentResultBean> {
    private final NetworkApiStatus orderStatus;

    public AppPayPaymentResultBean(ResultBean<AppPayPaymentResultBean> resultBean, NetworkApiStatus orderStatus) {
        super(resultBean);
        this.orderStatus = orderStatus;
    }

    public NetworkApiStatus getOrderStatus() {
        return orderStatus;
    }
}
