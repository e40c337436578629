package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.PaymentModeListResultBean;

/**
 * The server's answer to queryCashierInfo: the order's cashier.
 */
public class PaymentModeListResultEntity extends ResultEntity<PaymentModeListResultBean> {
    private final PaymentModeListEntity cashierInfo;

    public PaymentModeListResultEntity(String status, String code, String cause, PaymentModeListEntity cashierInfo) {
        super(status, code, cause);
        this.cashierInfo = cashierInfo;
    }

    @Override
    public PaymentModeListResultBean toBean() {
        return new PaymentModeListResultBean(super.toBean(), cashierInfo != null ? cashierInfo.toBean() : null);
    }
}
