package com.fenretix.sdk.wepay.features.funds;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.platform.mvp.annotations.PresenterAPI;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;

/**
 * Presenter contract of the funds confirmation screen, as its activity and delegates call it.
 */
@PresenterAPI
public interface FundsConfirmationPresenter {

    CardBean getFirstPaymentMethod();

    void setFirstPaymentMethod(CardBean firstPaymentMethod);

    PayAuthTypeBizProxy getPayAuthType();

    void setPayAuthType(PayAuthTypeBizProxy payAuthType);

    boolean isFixedMode();

    boolean isRefuseContinueFundsConfirmation();

    void postReqFundsConfirmationCompat(String orderPwd);

    void fetchDazzlingColorLiveAuthToken(Consumer<String> accessTokenConsumer);

    void postReqQueryCashierInfo(PayAuthTypeBizProxy originPayMode);

    void postReqQueryCashierInfo(PayAuthTypeBizProxy payAuthType, Blocker checkoutBlocker);

    void postReqQueryCashierInfo(PayAuthTypeBizProxy originPayMode, Consumer<PayAuthTypeBizProxy> payAuthTypeConsumer);

    void toBindNewBankCard();

    void onActivityRestarted();

    void setFundsConfirmationOrderDetailDelegate(FundsConfirmationOrderDetailDelegate delegate);

    void setFundsConfirmationPaymentMethodListDelegate(FundsConfirmationPaymentMethodListDelegate delegate);

    void setFundsConfirmationOrderDetailAnimationDelegate(FundsConfirmationOrderDetailAnimationDelegate delegate);

    void setFundsConfirmationOrderDetailSmsCaptchaDelegate(FundsConfirmationOrderDetailSmsCaptchaObxDelegate delegate);

    void setFundsConfirmationFaceVerifyDelegate(FundsConfirmationFaceVerifyDelegate delegate);

    void setFundsConfirmationPaymentMethodListAnimationDelegate(FundsConfirmationPaymentMethodListAnimationDelegate delegate);
}
