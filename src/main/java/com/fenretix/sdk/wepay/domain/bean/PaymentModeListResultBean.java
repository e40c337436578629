/*
 * Wraps a PaymentModeListBean as the cashier info of a request result. copy() copies only the base
 * status, code and cause and keeps the same cashierInfo reference. Both copy overloads go through
 * CopyUtils and return null after printing any exception.
 */
package com.fenretix.sdk.wepay.domain.bean;

import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopySuper;
import com.fenretix.utils.clone.CopyUtils;

import java.util.Map;

public class PaymentModeListResultBean extends ResultBean<PaymentModeListResultBean> {

    private final PaymentModeListBean cashierInfo;

    public PaymentModeListResultBean(@CopySuper ResultBean<PaymentModeListResultBean> resultBean,
                                     @CopyField(0) PaymentModeListBean cashierInfo) {
        super(resultBean);
        this.cashierInfo = cashierInfo;
    }

    @Override
    public PaymentModeListResultBean copy() {
        return new PaymentModeListResultBean(super.copy(), cashierInfo);
    }

    public PaymentModeListBean getCashierInfo() {
        return cashierInfo;
    }

    @Override
    public PaymentModeListResultBean copy(PaymentModeListResultBean source) {
        try {
            return copy(CopyUtils.toProps(source));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public PaymentModeListResultBean copy(Map<String, ?> source) {
        try {
            return CopyUtils.copy(this, source);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
