package com.fenretix.sdk.wepay.features.funds;

import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;

/**
 * Watches SMS and the clipboard for the captcha while the SMS step is on.
 */
public interface FundsConfirmationOrderDetailSmsCaptchaObxDelegate {

    void onPayAuthTypeChanged(PayAuthTypeBizProxy type);

    void setFundsConfirmationPresenter(FundsConfirmationPresenter presenter);
}
