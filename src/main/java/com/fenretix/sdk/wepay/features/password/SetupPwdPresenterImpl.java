/*
 * Runs the payment-password setup screen: it checks a candidate password for weakness, submits it,
 * and routes the business flow from the server's answer. checkWeakPassword caches the last
 * verdict, so a password already judged strong releases the Blocker without a new request.
 * onHttpPayPassword reads the password field, so setPassword must be called before it, and both
 * check handlers reset the field to null. The request goes through checkConfig and then to one of
 * three API calls, chosen by the evoke's CheckPasswordType. On create, if agreements are enabled,
 * the checkbox is set from the agreement state and a confirm page is opened for each unconfirmed
 * agreement.
 */
package com.fenretix.sdk.wepay.features.password;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.domain.bean.AgreementResultBean;
import com.fenretix.sdk.wepay.domain.bean.CheckPasswordBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.ResultBean;
import com.fenretix.sdk.wepay.domain.req.PasswordReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.features.agreement.AgreementActivity;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.BusinessNode;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;

import app.actionbar.overlay.LogMessage;

public class SetupPwdPresenterImpl extends AbstractWbxMixinDelegatePresenter<SetupPwdView> implements
        SetupPwdPresenter {
    /**
     * Value that onHttpPayPassword submits; it is reset to null after every check result or
     * failure, so the view must set it again before each submission.
     */
    public transient String password;
    /**
     * Last weak-password verdict: first is the password and second is TRUE when the server said it
     * is not weak; only a TRUE entry lets checkWeakPassword skip the request.
     */
    public transient Pair<String, Boolean> weakPasswordResult;
    /**
     * Kept so that a shake already running is not restarted and so that onDestroy can cancel it.
     */
    public ObjectAnimator shakeAnimator;

    private void showAgreementsIfNeeded() {
        Context context = getContext();
        if (context instanceof Activity) {
            // A finishing activity is skipped, so no views are updated and no agreement pages are
            // opened for a closing screen.
            if (((Activity) context).isFinishing()) {
                return;
            }
            AgreementResultBean agreementResultBean =
                    bundleDelegateForwarder.getEvoke().getPlus().getAgreementResultBean();

            viewApi.setAgreementCheckboxChecked(agreementResultBean.isAllConfirmed());

            viewApi.setAgreementRichText(agreementResultBean.getAgreementList());

            // Opens pages only for agreements not yet confirmed, and returns at once when all are
            // confirmed.
            startNeedConfirmAgreementsPage();
        }
    }

    /**
     * Any check type other than modify or forget falls back to the setup label; the result is the
     * prefix of tracking points, which append a success or failure suffix.
     */
    public final String getPasswordRequestTitle() {
        if (bundleDelegateForwarder.getEvoke().getCheckPwdType() == CheckPasswordType.MODIFY_PAYMENT_PASSWORD) {
            return "修改交易密码请求";
        } else if (bundleDelegateForwarder.getEvoke().getCheckPwdType() == CheckPasswordType.FORGET_PAYMENT_PASSWORD) {
            return "忘记交易密码请求";
        }
        return "设置交易密码请求";
    }

    @Override
    public void checkWeakPassword(String password, Blocker blocker) {
        // Example: after ("135790", TRUE) is cached, a second call with "135790" releases the
        // blocker without a request; a cached FALSE or a different password sends a new request.
        if (weakPasswordResult != null && weakPasswordResult.first.equals(password) && weakPasswordResult.second) {
            ObjectX.safeRun(blocker, Blocker::block);
        } else {
            // Loading is switched off again in both handleWeakPasswordResult and
            // handleWeakPasswordFailure.
            handlerLoading(true);
            getWePayApi().checkWeakPassword(password,
                    bean -> handleWeakPasswordResult(password, blocker, bean),
                    failure -> handleWeakPasswordFailure(password, blocker, failure));
        }
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (viewApi.isEnableAgreement()) {
            AndroidX.runOnUiThread(this::showAgreementsIfNeeded, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
        }
    }

    @Override
    public void onHttpPayPassword(Blocker blocker) {
        handlerLoading(true);
        // Submits the stored field rather than a parameter, so setPassword must have been called
        // first.
        requestPasswordCheck(password,
                bean -> handleCheckResult(blocker, bean),
                failure -> handleCheckFailure(blocker, failure));
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void showAgreementShakeAnimation(View rootView) {
        if (rootView == null) {
            return;
        }

        // A new animator is built only when none exists or the last one has stopped; a call during
        // a running shake is ignored, so repeated taps don't stack.
        if (null == shakeAnimator || !shakeAnimator.isStarted()) {
            // Moves 20, 0, -20 and then 0 pixels along X; with a repeat count of 2 the shake plays
            // three times, each run lasting the system's short animation time.
            shakeAnimator = ObjectAnimator.ofFloat(rootView, "translationX",
                    20f, 0, -20f, 0);
            shakeAnimator.setDuration(
                    rootView.getResources().getInteger(android.R.integer.config_shortAnimTime));
            shakeAnimator.setRepeatCount(2);
            shakeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            shakeAnimator.start();
        }
    }

    @Override
    public void startNeedConfirmAgreementsPage() {
        EvokeData evoke = bundleDelegateForwarder.getEvoke();

        AgreementResultBean agreementResultBean = evoke.getPlus().getAgreementResultBean();

        if (agreementResultBean.isAllConfirmed()) {
            return;
        }

        // Only unconfirmed agreements are opened, in reverse order; each call starts its own
        // AgreementActivity, so the last one started, which is the first unconfirmed agreement in
        // the list, is the one shown on top.
        for (AgreementBean agreementBean : ListX.reversed(ListX.filter(agreementResultBean.getAgreementList(), it -> !it.isConfirm()))) {
            BusinessNode forward =
                    new BusinessNode(EvokeCode.AGREEMENT_CONFIRM, evoke);

            // The agreement travels as the "KEY_BEAN" extra on the forward node's evoke, under
            // request code 1231.
            Navigation.toActivity(this.getContext(), AgreementActivity.class,
                    bundleDelegateForwarder.getOriginEvokeCode(), forward, 1231,
                    forward.getEvoke().getPlus().getExtras().putExtra("KEY_BEAN", agreementBean));
        }
    }

    // 处理检查密码结果
    private void handleCheckResult(Blocker blocker, CheckPasswordBean bean) {
        // The password is cleared before branching, so it is not kept whatever the outcome.
        password = null;
        handlerLoading(false);

        // Success needs both the request status and the safe status to be SUCCESS; anything else
        // takes the failure branch.
        if (bean.getStatus() == NetworkApiStatus.SUCCESS && bean.getSafeStatus() == NetworkApiStatus.SUCCESS) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), getPasswordRequestTitle() + "成功");
            // The origin code picks the next step: the find and check flows store a result label
            // in the branch evoke data and advance, and only the find flow also reports SUCCESS.
            EvokeCode originEvokeCode = bundleDelegateForwarder.getOriginEvokeCode();
            if (originEvokeCode == EvokeCode.FIND_PAY_PASSWORD) {// 找回密码
                EvokeData data = bundleDelegateForwarder.getEvoke()
                        .copy(MapX.toMap(
                                Pair.create("cashCounterResultLabel",
                                        getContext().getString(R.string.wbx_sdk_retrieve_the_password_successfully_hint))
                        ));
                bundleDelegateForwarder.updateBranchEvokeData(data);
                dispatchCallback(Status.SUCCESS, "");
                controllerDelegateForwarder.nextBusiness();
            } else if (originEvokeCode == EvokeCode.CHECK_PASSWORD) {
                EvokeData data = bundleDelegateForwarder.getEvoke()
                        .copy(MapX.toMap(
                                Pair.create("cashCounterResultLabel",
                                        getContext().getString(R.string.wbx_sdk_successfully_change_password_hint))
                        ));
                bundleDelegateForwarder.updateBranchEvokeData(data);
                controllerDelegateForwarder.nextBusiness();
            } else if (originEvokeCode == EvokeCode.SETUP_PAY_PASSWORD) {// 设置密码
                // The setup flow pushes a result node, advances to it and then closes this screen.
                controllerDelegateForwarder.pushBusiness(EvokeCode.ACCESS_EVOKE_RESULT, bundleDelegateForwarder.getEvoke()).nextBusiness();
                ((Activity) getContext()).finish();
            } else {
                // Other origins continue if a business is queued; otherwise they dispose the
                // controller and report success.
                if (controllerDelegateForwarder.hasNextBusiness()) {
                    controllerDelegateForwarder.nextBusiness();
                } else {
                    controllerDelegateForwarder.disposeBusinessController();
                    dispatchCallback(Status.SUCCESS, "");
                }
            }
        } else {
            // Failure path: the view shows its tip UI, the server's cause and code are tracked,
            // and an alert shows the cause.
            viewApi.onTipUi();
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), getPasswordRequestTitle() + "失败", null, null,
                    MapX.toMap(
                            Pair.create("cause", bean.getCause()),
                            Pair.create("code", bean.getCode())));
            postShowAlertDialog(bean.getCause(), R.string.wbx_sdk_sure);
        }
        // The blocker is released on both the success and the failure path, after all handling is
        // done.
        ObjectX.safeRun(blocker, Blocker::block);
    }

    public final void requestPasswordCheck(final String password, Consumer<CheckPasswordBean> success,
                                           Consumer<Failure> failure) {
        // Submission runs only inside checkConfig's callback, so the config check always comes
        // first.
        getWePayApi().checkConfig(() -> submitPassword(password, success, failure));
    }

    // 请求密码校验失败
    private void handleCheckFailure(Blocker blocker, Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), getPasswordRequestTitle() + "失败", null, null,
                MapX.toMap(Pair.create("cause", failure.getCause())));
        // handleFailure runs before the tip UI; the password is then cleared and the blocker
        // released, as on a result.
        handleFailure(failure);
        viewApi.onTipUi();
        password = null;
        ObjectX.safeRun(blocker, Blocker::block);
    }

    // 错误时，重置个输入框
    private void resetPasswordUi(String password) {
        viewApi.resetUi();
    }

    // 处理检查弱密码结果
    private void handleWeakPasswordResult(String password, Blocker blocker,
                                          ResultBean bean) {
        handlerLoading(false);
        // SUCCESS means the server found the password not weak.
        if (bean.getStatus() == NetworkApiStatus.SUCCESS) {
            // Password is not a weak password, that means is a strong password.
            weakPasswordResult = Pair.create(password, Boolean.TRUE);
            ObjectX.safeRun(blocker, Blocker::block);
        } else {
            // Password is a weak password.
            weakPasswordResult = Pair.create(password, Boolean.FALSE);
            viewApi.onFailureCheckWeakPassword(bean.getCause());
            postShowAlertDialog(bean.getCause(), R.string.wbx_sdk_sure);
        }
    }

    // 检查弱密码失败
    private void handleWeakPasswordFailure(String password, Blocker blocker,
                                           Failure failure) {
        handlerLoading(false);
        // A server result error only updates the view; any other failure shows a two-button
        // network dialog whose confirm button retries.
        if (failure instanceof Failure.WbxResultError) {
            viewApi.onFailureCheckWeakPassword(failure.getCause());
        } else {
            // exception
            postShowAlertDialog(R.string.wbx_sdk_network_abnormal,
                    R.string.wbx_sdk_close_hint,
                    R.string.wbx_sdk_retry_hint,
                    dialog -> this.bindWeakPasswordDialog(password, blocker, dialog));
        }
    }

    private void bindWeakPasswordDialog(String password, Blocker blocker, Alert2ChooseDialog dialog) {
        // Retry goes through checkWeakPassword with the same password and blocker, so the cache is
        // consulted first; cancel resets the input UI.
        dialog.setOnConfirmClickListener(unused -> retryCheckWeakPassword(password, blocker, unused));
        dialog.setOnCancleClickListener(this::resetPasswordUi);
    }

    // 重试检查弱密码
    private void retryCheckWeakPassword(String password, Blocker blocker,
                                        String noUseText) {
        checkWeakPassword(password, blocker);
    }

    private void submitPassword(String password, Consumer<CheckPasswordBean> success, Consumer<Failure> failure) {
        // Modify sends the new password with the original one from the current payment data;
        // forget sends the evoke token with the password; every other type sends a plain setup
        // request.
        if (bundleDelegateForwarder.getEvoke().getCheckPwdType() == CheckPasswordType.MODIFY_PAYMENT_PASSWORD) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), LogMessage.newBuilder("准备发起").append(getPasswordRequestTitle()).toString());
            String originPassword = bundleDelegateForwarder.getEvoke().getPlus().getCurrentPaymentData().getOriginPassword();
            getWePayApi().setPayPassWordValidOriginal(
                    PasswordReq.modifyPassword(password, originPassword), success, failure);
        } else if (bundleDelegateForwarder.getEvoke().getCheckPwdType() == CheckPasswordType.FORGET_PAYMENT_PASSWORD) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), LogMessage.newBuilder("准备发起").append(getPasswordRequestTitle()).toString());
            getWePayApi().setPayPassWordForForgetPassword(
                    PasswordReq.forgetPassword(bundleDelegateForwarder.getEvoke().getToken(),
                            password), success, failure);
        } else {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), LogMessage.newBuilder("准备发起").append(getPasswordRequestTitle()).toString());
            getWePayApi().setTradePassword(
                    PasswordReq.setupPassword(password), success, failure);
        }
    }

}
