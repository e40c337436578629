package com.fenretix.sdk.wepay.features.funds;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;

/**
 * The order detail area: amount, labels, payment method row, password keyboard and submit.
 */
public interface FundsConfirmationOrderDetailDelegate {

    void onPayAuthTypeChanged(PayAuthTypeBizProxy payWay);

    void onPaymentMethodChanged(CardBean bankCardBean);

    void onFixedMode(boolean fixed);

    void disposeKeyboardCache();

    void setFundsConfirmationPresenter(FundsConfirmationPresenter presenter);
}
