/*
 * Reports the outcome of a payment call: the base status, code and cause copied from another
 * result, plus the payment's result status, its pay auth type and an error count. All three fields
 * are final and exposed only through getters; the bean does no checks of its own.
 */
package com.fenretix.sdk.wepay.domain.bean;

import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.kernel.biz.StatusBizProxy;

public final class PaymentResultBean extends ResultBean<PaymentResultBean> {
    private final StatusBizProxy resultStatus;
    private final PayAuthTypeBizProxy payAuthType;
    private final int errorCount;

    public PaymentResultBean(ResultBean<PaymentResultBean> resultBean,
                             StatusBizProxy resultStatus,
                             PayAuthTypeBizProxy payAuthType, int errorCount) {
        super(resultBean);
        this.resultStatus = resultStatus;
        this.payAuthType = payAuthType;
        this.errorCount = errorCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public PayAuthTypeBizProxy getPayAuthType() {
        return payAuthType;
    }

    public StatusBizProxy getResultStatus() {
        return resultStatus;
    }
}
