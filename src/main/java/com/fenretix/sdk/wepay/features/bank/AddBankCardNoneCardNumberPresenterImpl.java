/*
 * Sends a one-step bank-card binding request that needs no card number, and routes the reply.
 * onHttpOneStepBindBankCard shows loading, logs a tracking point and hands the request to
 * getWePayApi().oneStepBindBankCard. The success callback goes to handleBindBankCardResult, which
 * either opens a web page for redirect binding or shows the reply's cause in an alert. The failure
 * callback logs the cause and defers to the inherited handleFailure.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean;
import com.fenretix.sdk.wepay.domain.req.OneStepBindBankCardRequestReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.extentions.MapX;

public class AddBankCardNoneCardNumberPresenterImpl extends AbstractWbxMixinDelegatePresenter<AddBankCardNoneCardNumberBottomPopupView> implements AddBankCardNoneCardNumberPresenter {

    @Override
    public void onHttpOneStepBindBankCard(OneStepBindBankCardRequestReq req) {
        handlerLoading(true);
        UserBehaviorTrackService.point("", "准备发起免银行卡号一件绑卡请求");
        // The request object is captured by the success lambda so that its bank code, card type
        // and callback URL can be logged next to the reply.
        getWePayApi().oneStepBindBankCard(
                req,
                (bean) ->
                        handleBindBankCardResult(req, bean),
                (failure) -> handleBindBankCardFailure(failure)
        );
    }

    /**
     * Failure path: it records only the failure's cause in the tracking point, then leaves all
     * user-facing handling to handleFailure.
     */
    private void handleBindBankCardFailure(Failure failure) {
        UserBehaviorTrackService.point("",
                "免银行卡号一件绑卡出现错误",
                null,
                null,
                MapX.toMap(new Pair[]{new Pair("cause", failure.getCause())})
        );
        handleFailure(failure);
    }

    /**
     * Logs the request fields next to the reply's cause, code and status, then clears loading
     * before deciding what to show.
     */
    private void handleBindBankCardResult(OneStepBindBankCardRequestReq req, OneStepBindBankCardResultBean bean) {
        UserBehaviorTrackService.point("",
                "响应免银行卡号一件绑卡请求",
                MapX.toMap(new Pair[]{
                        new Pair("bankCode", req.getBankCode()),
                        new Pair("cardType", req.getBankCardType()),
                        new Pair("callbackUrl", req.getCallbackUrl())
                }),
                null,
                MapX.toMap(new Pair[]{
                        new Pair("cause", bean.getCause()),
                        new Pair("code", bean.getCode()),
                        new Pair("status", bean.getStatus())
                }));
        handlerLoading(false);
        // Only a reply whose status is SUCCESS and whose bindStatus is REDIRECT opens the web
        // activity at bindCardRedirectUrl. The bean travels along as a Parcelable extra keyed by
        // its class name. Every other case, including success without redirect, falls through to
        // an alert showing bean.getCause().
        if (bean.getStatus() == NetworkApiStatus.SUCCESS) {
            if (bean.getBindStatus() == NetworkApiStatus.REDIRECT) {
                Navigation.toWbxWebActivity(
                        (Activity) getContext(),
                        null,
                        bean.getBindCardRedirectUrl(),
                        Integer.valueOf(2132),
                        new Intent()
                                .putExtra("com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean", (Parcelable) bean)
                );
                return;
            }
        }
        postShowAlertDialog(bean.getCause(), R.string.wbx_sdk_sure);
    }
}
