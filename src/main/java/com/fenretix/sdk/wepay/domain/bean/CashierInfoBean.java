package com.fenretix.sdk.wepay.domain.bean;

import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;

import java.io.Serializable;
import java.util.List;

/**
 * The cashier of an order: its payment methods, which of them pays, how payment is confirmed and
 * whether the location must be known.
 */
public class CashierInfoBean implements Serializable {

    private final boolean locationPerm;
    private final PaymentModel paymentModel;
    private final PayAuthTypeBizProxy payAuthType;
    private final List<CardBean> paymentModeList;

    public CashierInfoBean(boolean locationPerm, PaymentModel paymentModel, PayAuthTypeBizProxy payAuthType, List<CardBean> paymentModeList) {
        this.locationPerm = locationPerm;
        this.paymentModel = paymentModel;
        this.payAuthType = payAuthType;
        this.paymentModeList = paymentModeList;
    }

    public boolean isLocationPerm() {
        return locationPerm;
    }

    public PaymentModel getPaymentModel() {
        return paymentModel;
    }

    public PayAuthTypeBizProxy getPayAuthType() {
        return payAuthType;
    }

    public List<CardBean> getPaymentModeList() {
        return paymentModeList;
    }
}
