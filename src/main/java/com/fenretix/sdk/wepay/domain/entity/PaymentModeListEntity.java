package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.PaymentModeListBean;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;

import java.util.Collections;
import java.util.List;

/**
 * A cashier as the server sends it: how to pay and with which cards.
 */
public class PaymentModeListEntity extends ResultEntity<PaymentModeListBean> {
    private final Boolean locationPerm;
    private final PayAuthTypeBizProxy payAuthType;
    private final List<CardBean> paymentModeList;
    private final Boolean fixedMode;

    public PaymentModeListEntity(String status, String code, String cause, Boolean locationPerm,
                                 PayAuthTypeBizProxy payAuthType, List<CardBean> paymentModeList, Boolean fixedMode) {
        super(status, code, cause);
        this.locationPerm = locationPerm;
        this.payAuthType = payAuthType;
        this.paymentModeList = paymentModeList;
        this.fixedMode = fixedMode;
    }

    @Override
    public PaymentModeListBean toBean() {
        return new PaymentModeListBean(super.toBean(),
                locationPerm != null && locationPerm,
                payAuthType,
                paymentModeList != null ? paymentModeList : Collections.emptyList(),
                fixedMode != null && fixedMode);
    }
}
