package com.fenretix.sdk.wepay.features.funds;

import com.fenretix.sdk.wepay.domain.bean.CardBean;

import java.util.List;

/**
 * The payment method list area.
 */
public interface FundsConfirmationPaymentMethodListDelegate {

    void onPaymentMethodListChanged(List<CardBean> paymentMethodCardList);

    void setFundsConfirmationPresenter(FundsConfirmationPresenter presenter);
}
