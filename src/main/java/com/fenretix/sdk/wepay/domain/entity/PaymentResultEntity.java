package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.kernel.biz.StatusBizProxy;

/**
 * The server's answer to a payment: how it ended, the auth it asks next and the failed tries.
 */
public class PaymentResultEntity extends ResultEntity<PaymentResultBean> {
    private final String resultStatus;
    private final PayAuthTypeBizProxy payAuthType;
    private final Integer errorCount;

    public PaymentResultEntity(String status, String code, String cause, String resultStatus, PayAuthTypeBizProxy payAuthType, Integer errorCount) {
        super(status, code, cause);
        this.resultStatus = resultStatus;
        this.payAuthType = payAuthType;
        this.errorCount = errorCount;
    }

    @Override
    public PaymentResultBean toBean() {
        return new PaymentResultBean(super.toBean(), StatusBizProxy.toEnum(resultStatus), payAuthType,
                errorCount != null ? errorCount : 0);
    }
}
