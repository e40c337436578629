package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.AppPayPaymentResultBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;

/**
 * The server's answer read into a AppPayPaymentResultBean.
 */
public class AppPayPaymentResultEntity extends ResultEntity<AppPayPaymentResultBean> {
    private final String orderStatus;

    public AppPayPaymentResultEntity(String status, String code, String cause, String orderStatus) {
        super(status, code, cause);
        this.orderStatus = orderStatus;
    }

    @Override
    public AppPayPaymentResultBean toBean() {
        return new AppPayPaymentResultBean(super.toBean(),
                NetworkApiStatus.toEnum(orderStatus));
    }
}
