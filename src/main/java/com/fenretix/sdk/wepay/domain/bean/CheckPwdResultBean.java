package com.fenretix.sdk.wepay.domain.bean;

import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.kernel.biz.StatusBizProxy;

/**
 * Result of validating the pay password for a merchant order.
 */
public class CheckPwdResultBean extends ResultBean<CheckPwdResultBean> {
    private final NetworkApiStatus orderStatus;
    private final PayAuthTypeBizProxy payAuthType;
    private final StatusBizProxy resultStatus;

    public CheckPwdResultBean(ResultBean<CheckPwdResultBean> resultBean, NetworkApiStatus orderStatus, PayAuthTypeBizProxy payAuthType, StatusBizProxy resultStatus) {
        super(resultBean);
        this.orderStatus = orderStatus;
        this.payAuthType = payAuthType;
        this.resultStatus = resultStatus;
    }

    public NetworkApiStatus getOrderStatus() {
        return orderStatus;
    }

    public PayAuthTypeBizProxy getPayAuthType() {
        return payAuthType;
    }

    public StatusBizProxy getResultStatus() {
        return resultStatus;
    }
}
