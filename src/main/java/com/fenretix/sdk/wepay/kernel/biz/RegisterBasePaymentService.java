/*
 * Base for payment services. After the shared base handling, it posts the opening of
 * FundsConfirmationActivity to the UI handler thread instead of starting it inline, passing the
 * origin code, node and launch intent.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.sdk.wepay.features.funds.FundsConfirmationActivity;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.utils.extentions.AndroidX;

/**
 * 支付服务继承实现
 */
public abstract class RegisterBasePaymentService extends RegisterBaseService {

    /**
     * 导航到资金确认页
     */
    private void launchFundsConfirmation() {
        Navigation.toActivity(getContext(), FundsConfirmationActivity.class, originEvokeCode, businessNode, getLaunchIntent());
    }

    @Override
    public void handleBusiness() {
        super.handleBusiness();
        AndroidX.runOnUiHandlerThread(this::launchFundsConfirmation);
    }
}
