/*
 * Verifies the user's trade password with the server and, on success, routes the payment flow by
 * the check type stored in the evoke data. A failed request or a non-success status reports the
 * error, with one error code getting a dialog that offers password recovery, and the view's
 * callback still runs. On success the presenter either advances to the next business, or starts a
 * card-unbind request whose answer decides whether to advance. For password modification and
 * paycode opening it first copies the password into the evoke data before advancing. Evoke data is
 * changed by copying the nested objects and writing the copy back through the bundle delegate.
 */
package com.fenretix.sdk.wepay.features.password;

import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.BindCardBean;
import com.fenretix.sdk.wepay.domain.bean.CheckPasswordBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.DeleteCardReq;
import com.fenretix.sdk.wepay.domain.req.PasswordReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPaycodeType;
import com.fenretix.sdk.wepay.kernel.biz.bo.CurrentPaymentData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;

import java.util.Arrays;

public class CheckPwdPresenter extends AbstractWbxMixinDelegatePresenter<AbstractWbxMixinDelegateViewApi> implements CheckPwdPresenterApi {

    /**
     * Loading is turned on here and each result path turns it off itself; the view's callback runs
     * on every path once the request answers.
     */
    @Override
    public void onHttpCheckTradePassword(String oldPassword, Blocker callback) {
        handlerLoading(true);
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起校验交易密码请求");
        getWePayApi().checkTradePassword(PasswordReq.checkPassword(oldPassword), checkPasswordBean -> onCheckPasswordResult(oldPassword, callback, checkPasswordBean), failure -> onCheckPasswordFailure(callback, failure));
    }

    private void onCheckPasswordFailure(Blocker callback, Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "校验交易密码请求失败", null, null, MapX.toMap("cause", failure.getCause()));

        handleFailure(failure);

        ObjectX.safeRun(callback, Blocker::block);
    }

    private void onCheckPasswordResult(String oldPassword, Blocker callback, CheckPasswordBean checkPasswordBean) {
        // Both status and safe status must be SUCCESS; for example, SUCCESS with a non-success
        // safe status still takes this failure branch.
        if (NetworkApiStatus.SUCCESS != checkPasswordBean.getStatus() || NetworkApiStatus.SUCCESS != checkPasswordBean.getSafeStatus()) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "校验交易密码请求失败", MapX.toMap(new Pair<>("status", checkPasswordBean.getStatus()), new Pair<>("safeStatus", checkPasswordBean.getSafeStatus())), null, MapX.toMap(new Pair<>("code", checkPasswordBean.getCode()), new Pair<>("cause", checkPasswordBean.getCause())));

            handlerLoading(false);
            // Error EJ0000302 gets a dialog with retry and forgot-password labels whose confirm
            // click is bound to password recovery; any other code gets only a confirm button.
            if (ErrorCode.EJ0000302 == checkPasswordBean.getCode()) {
                postShowAlertDialog(
                        checkPasswordBean.getCause(),
                        getContext().getString(R.string.wbx_sdk_retry_hint),
                        getContext().getString(R.string.wbx_sdk_forget_password_hint),
                        this::bindForgetPasswordDialog
                );
            } else {
                postShowAlertDialog(checkPasswordBean.getCause(), R.string.wbx_sdk_sure);
            }

            // Returning here keeps the success routing below from running after a failed check.
            ObjectX.safeRun(callback, Blocker::block);
            return;
        }

        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "校验交易密码请求成功");

        EvokeData evoke = bundleDelegateForwarder.getEvoke();

        // Check types are tested before the origin evoke code, so the paycode branch is reached
        // only when the type is none of bind, modify or unbind.
        if (evoke.getCheckPwdType() == CheckPasswordType.BIND_BANK_CARD) {
            handlerLoading(false);

            controllerDelegateForwarder.nextBusiness();
        } else if (evoke.getCheckPwdType() == CheckPasswordType.MODIFY_PAYMENT_PASSWORD) {
            handlerLoading(false);

            // The old password is stored as originPassword by copying from the inside out: payment
            // data, then plus data, then the evoke data itself.
            CurrentPaymentData currentPaymentData = evoke.getPlus().getCurrentPaymentData().copy(MapX.toMap(new Pair<>("originPassword", oldPassword)));
            EvokePlusData plus = evoke.getPlus().copy(MapX.toMap(new Pair<>("currentPaymentData", currentPaymentData)));
            EvokeData copy = evoke.copy(MapX.toMap(new Pair<>("plus", plus)));

            // Only the branch evoke data is replaced in this case.
            bundleDelegateForwarder.updateBranchEvokeData(copy);

            controllerDelegateForwarder.nextBusiness();
        } else if (evoke.getCheckPwdType() == CheckPasswordType.UNBIND_BANK_CARD) {
            // Loading stays on here; onUnbindResult turns it off when the unbind request answers.
            unbindCard();
        } else if (bundleDelegateForwarder.getOriginEvokeCode() == EvokeCode.ACCESS_OWN_PAYCODE) {
            handlerLoading(false);

            // Only CHECK_OPENING moves on; any other paycode type just stops loading and does not
            // advance.
            if (evoke.getCheckPaycodeType() == CheckPaycodeType.CHECK_OPENING) {
                CurrentPaymentData currentPaymentData = evoke.getPlus().getCurrentPaymentData().copy(MapX.toMap(new Pair<>("password", oldPassword)));
                EvokePlusData plus = evoke.getPlus().copy(MapX.toMap(new Pair<>("currentPaymentData", currentPaymentData)));

                evoke = evoke.copy(MapX.toMap(new Pair<>("plus", plus), new Pair<>("checkPaycodeType", CheckPaycodeType.CHECK_OPENING)));

                // Unlike the modify branch, this copy replaces all evoke data rather than only the
                // branch data.
                bundleDelegateForwarder.updateAllEvokeData(evoke);

                ObjectX.safeRun(callback, Blocker::block);
                controllerDelegateForwarder.nextBusiness();
            }
        } else {
            handlerLoading(false);
        }

        // Every success branch reaches this line, so the view's callback runs even when the flow
        // has moved on or an unbind request is still pending.
        ObjectX.safeRun(callback, Blocker::block);
    }

    private void bindForgetPasswordDialog(Alert2ChooseDialog dialog) {
        dialog.setOnConfirmClickListener(this::navigateToForgetPassword);
    }

    private void navigateToForgetPassword(String mobile) {
        EvokeData evoke = bundleDelegateForwarder.getEvoke();

        // The recovery flow carries FORGET_PAYMENT_PASSWORD as its check type; this copy goes to
        // pushBusiness and is not written back to the bundle.
        evoke = evoke.copy(MapX.toMap(new Pair<>("checkPwdType", CheckPasswordType.FORGET_PAYMENT_PASSWORD)));

        // Pushes the six-step recovery sequence, which ends in the evoke result, and then moves to
        // its next business.
        controllerDelegateForwarder.pushBusiness(
                Arrays.asList(EvokeCode.FIND_PAY_PASSWORD,
                        EvokeCode.ADD_BANK_CARD,
                        EvokeCode.CHECK_SMS,
                        EvokeCode.BIND_BANK_CARD_QUERY,
                        EvokeCode.SETUP_PAY_PASSWORD,
                        EvokeCode.ACCESS_EVOKE_RESULT),
                evoke
        ).nextBusiness();
    }

    public final void unbindCard() {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起解绑请求");
        // The card to unbind is the bindCardId taken from the current payment data of the evoke
        // data.
        getWePayApi().unbind(new DeleteCardReq(bundleDelegateForwarder.getEvoke().getPlus().getCurrentPaymentData().getBindCardId()), bindCardBean -> onUnbindResult(bindCardBean), failure -> onUnbindFailure(failure));
    }

    private void onUnbindResult(BindCardBean bindCardBean) {
        handlerLoading(false);
        // A non-success status shows the server's cause in a confirm dialog and does not advance.
        if (NetworkApiStatus.SUCCESS == bindCardBean.getStatus()) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "解绑请求成功");
            controllerDelegateForwarder.nextBusiness();
        } else {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "解绑请求失败", null, null, MapX.toMap(new Pair<>("cause", bindCardBean.getCause())));
            postShowAlertDialog(bindCardBean.getCause(), R.string.wbx_sdk_sure);
        }
    }

    private void onUnbindFailure(Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "解绑请求失败", null, null, MapX.toMap(new Pair<>("cause", failure.getCause())));
        // A request failure is tracked with its cause and passed to handleFailure; the flow does
        // not advance.
        handleFailure(failure);
    }
}
