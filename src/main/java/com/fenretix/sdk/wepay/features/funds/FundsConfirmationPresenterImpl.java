/*
 * Runs the funds-confirmation step of a payment flow: it loads the cashier's payment methods and
 * required authentication mode, lets the user pick a card, then submits the chosen business
 * request and reports the outcome. Observable properties hold the shared state (auth type,
 * selected card, card list, fixed mode, location flag), and their change handlers fan out to the
 * injected view delegates, so one assignment can start a chain such as list → selected card →
 * bind-card query → auth type. Submission goes postReqFundsConfirmationCompat → dispatchSubmit →
 * one of the checkout, captcha, password-validation or rescind requests, whose result handlers
 * either show a recovery dialog or sheet, or dispatch a status and finish the activity. A separate
 * path asks for location permission and walks a queue of location providers until one yields a
 * fix.
 */
package com.fenretix.sdk.wepay.features.funds;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.fenretix.location.GpsType;
import com.fenretix.location.LocationCallbacks;
import com.fenretix.location.LocationServiceConnection;
import com.fenretix.permissions.PermissionGroup;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.permissions.PermissionUtils;
import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.domain.bean.CheckPwdResultBean;
import com.fenretix.sdk.wepay.domain.bean.DazzlingColorLiveAuthBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.PaymentModeListBean;
import com.fenretix.sdk.wepay.domain.bean.PaymentModel;
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean;
import com.fenretix.sdk.wepay.domain.bean.QueryBindCardByTokenBean;
import com.fenretix.sdk.wepay.domain.bean.SubmitKaptchaBean;
import com.fenretix.sdk.wepay.domain.req.AllCardListReq;
import com.fenretix.sdk.wepay.domain.req.CheckoutCounterReq;
import com.fenretix.sdk.wepay.domain.req.DazzlingColorLiveAuthReq;
import com.fenretix.sdk.wepay.domain.req.KaptchaPaymentReq;
import com.fenretix.sdk.wepay.domain.req.QueryBindCardReq;
import com.fenretix.sdk.wepay.domain.req.SilenceRescindSubmitReq;
import com.fenretix.sdk.wepay.domain.req.ValidatePasswordReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.features.permission.PermissionGrantDelegateActivity;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.kernel.biz.StatusBizProxy;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.widget.TipDialog;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Getter;
import com.fenretix.utils.property.Lazy;
import com.fenretix.utils.property.Setter;
import com.fenretix.utils.widget.SnackbarX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import app.actionbar.overlay.LogMessage;

/**
 * Presenter behind FundsConfirmationView; delegates injected through the setters below receive
 * every state change, and most terminal paths cast getContext() to Activity and finish it, so the
 * context must be an Activity.
 */
public class FundsConfirmationPresenterImpl extends AbstractWbxMixinDelegatePresenter<FundsConfirmationView>
        implements FundsConfirmationPresenter {

    /**
     * Injected through setFundsConfirmationOrderDetailDelegate; this and the other delegate fields
     * are dereferenced without null checks by the change handlers, and onCreate already posts a
     * payAuthType change, so all of them must be set before that posted work runs.
     */
    public FundsConfirmationOrderDetailDelegate orderDetailDelegate;

    public FundsConfirmationPaymentMethodListDelegate paymentMethodListDelegate;

    public FundsConfirmationOrderDetailAnimationDelegate orderDetailAnimationDelegate;

    public FundsConfirmationOrderDetailSmsCaptchaObxDelegate orderDetailSmsCaptchaDelegate;

    public FundsConfirmationFaceVerifyDelegate faceVerifyDelegate;

    public FundsConfirmationPaymentMethodListAnimationDelegate paymentMethodListAnimationDelegate;

    /**
     * Counts consecutive location-permission refusals; once it passes 2 the snackbar switches from
     * a retry button to a go-to-settings prompt, and a granted fine-location permission resets it
     * to 0.
     */
    public final AtomicInteger deniedPermissionCount = new AtomicInteger();

    /**
     * Text built once from the evoke code through describeBusiness and reused as the prefix of the
     * tracking labels in checkout and captcha handling.
     */
    public final Getter<String> businessDescription = new Lazy<>(this::describeBusiness);

    /**
     * Starts with no stored value, so get falls back to the flag in the evoke data's
     * payment-account section until handlePaymentModeList stores the flag returned by the cashier
     * query.
     */
    public final Setter<Boolean> locationPermRequired = new Delegates<Boolean>(null) {
        @Override
        public Boolean get() {
            Boolean value = super.get();
            if (value == null) {
                // Only reached while nothing has been stored; after a set, the stored value wins
                // even if it differs from the evoke data.
                return bundleDelegateForwarder.getEvoke().getPlus().getPaymentAccountData().isLocationPerm();
            } else {
                return value;
            }
        }
    };

    /**
     * Order token read from the evoke data through resolveToken; every request built here carries
     * it as its first field.
     */
    public final Getter<String> token = new Lazy<>(this::resolveToken);

    /**
     * Current authentication mode; the lambda treats a null new value or the same instance as no
     * change, and onPayAuthTypeChanged is the handler passed with it.
     */
    public final Setter<PayAuthTypeBizProxy> payAuthType = new Delegates<>((PayAuthTypeBizProxy) null, (oldProxy, newProxy) -> newProxy != null && newProxy != oldProxy,
            this::onPayAuthTypeChanged);

    /**
     * Currently selected payment method; a null new value always counts as a change, so clearing
     * the selection still runs onCardSelected, while a non-null card counts only when it is not
     * equal to the old one.
     */
    public final Setter<CardBean> firstPaymentMethod = new Delegates<>((CardBean) null, (oldCardBean, newCardBean) -> {
        if (newCardBean == null) {
            return true;
        } else {
            return !newCardBean.equals(oldCardBean);
        }
    }, this::onCardSelected);

    /**
     * Card list from the cashier query; isCardListChanged compares element by element so a
     * re-query returning the same cards is not treated as a change.
     */
    public final Setter<List<CardBean>> paymentModeList = new Delegates<>((List<CardBean>) null, this::isCardListChanged,
            this::onCardListChanged);

    /**
     * Starts false; its handler only forwards the new value to orderDetailDelegate.onFixedMode.
     */
    public final Setter<Boolean> fixedMode = new Delegates<>(false, (oldVal, newVal) -> newVal != oldVal,
            this::onFixedModeChanged);

    @Override
    public CardBean getFirstPaymentMethod() {
        return firstPaymentMethod.get();
    }

    @Override
    public PayAuthTypeBizProxy getPayAuthType() {
        return payAuthType.get();
    }

    @Override
    public boolean isFixedMode() {
        return fixedMode.get();
    }

    /**
     * Reports FAIL with a fixed text and closes the screen; reached when dispatchSubmit finds no
     * route for the evoke code.
     */
    private void failInvalidBusinessCode() {
        dispatchCallback(Status.FAIL, "启动业务码错误");
        ((Activity) getContext()).finish();
    }

    private void onFixedModeChanged(@SuppressWarnings("unused") Boolean oldVal, Boolean newVal) {
        orderDetailDelegate.onFixedMode(newVal);
    }

    /**
     * Returns true when submission must stop, after showing why: no selected method, an unsaved
     * non-balance card in a cashier flow, or a missing fine-location permission when the flow
     * requires it.
     */
    @Override
    public boolean isRefuseContinueFundsConfirmation() {
        // Password validation and silence rescind need no card, so a null selection only blocks
        // the other flows; e.g. WITHHOLDING with no card shows the third bind-card hint, any other
        // flow the second.
        if (firstPaymentMethod.get() == null && bundleDelegateForwarder.getEvokeCode() != EvokeCode.VALIDATE_PASSWORD
                && bundleDelegateForwarder.getEvokeCode() != EvokeCode.SILENCE_RESCIND) {
            AndroidX.showToast(
                    getContext(),
                    bundleDelegateForwarder.getEvokeCode() == EvokeCode.WITHHOLDING ? R.string.wbx_sdk_please_bind_bank_card3
                            : R.string.wbx_sdk_please_bind_bank_card2,
                    Toast.LENGTH_LONG);
            return true;
        }

        // 没有选中支付方式, 展示提示, 剩下的是定位权限验证
        CardBean selectedPaymentMethod = firstPaymentMethod.get();
        // A non-balance card with an empty id cannot be submitted; balance is exempt because it
        // has no card id.
        if (bundleDelegateForwarder.getEvokeCode().isCashCounterBiz()
                && selectedPaymentMethod.getBankCardType() != CardType.BALANCE
                && TextUtils.isEmpty(selectedPaymentMethod.getId())) {
            int msgId = bundleDelegateForwarder.getEvokeCode() == EvokeCode.WITHHOLDING
                    ? R.string.wbx_sdk_text_please_select_mode_of_payment_hint1
                    : R.string.wbx_sdk_text_please_select_mode_of_payment_hint;
            AndroidX.showToast(getContext(), msgId);
            return true;
        }

        // 检查是否需要定位权限, 并检查定位权限
        if (locationPermRequired.get() && !PermissionSettings.INSTANCE
                .checkPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Five minutes is 300000 ms, long enough for the snackbar to stay up while the
            // permission screens run.
            SnackbarX snackbar = SnackbarX.make((Activity) getContext(), TimeUnit.MINUTES.toMillis(5));
            snackbar.setIconImage(R.drawable.wbx_sdk_permission_tips_location_icon);
            snackbar.setLabelText(R.string.wbx_sdk_permission_tips_location_title);
            snackbar.setDescriptionText(R.string.wbx_sdk_permission_tips_location_content);
            snackbar.show();

            // Returns true right away; the permission request continues asynchronously and the
            // user must submit again once it is granted.
            requestLocationPermission(snackbar);
            return true;
        }

        return false;
    }

    /**
     * Maps each supported evoke code to a fixed label for tracking; codes outside the six cashier
     * flows get the fallback label.
     */
    private String describeBusiness() {
        EvokeCode bizCode = bundleDelegateForwarder.getEvokeCode();
        if (bizCode == EvokeCode.RECHARGE) {
            return "充值请求";
        } else if (bizCode == EvokeCode.TRANSFER) {
            return "转账请求";
        } else if (bizCode == EvokeCode.WITHHOLDING) {
            return "提现请求";
        } else if (bizCode == EvokeCode.REDPACKET) {
            return "红包请求";
        } else if (bizCode == EvokeCode.ONLINEPAY) {
            return "订单支付请求";
        } else if (bizCode == EvokeCode.APP_PAY) {
            return "服务号支付请求";
        } else {
            return "未找到相关业务";
        }
    }

    /**
     * Read once through the Lazy token property, so later changes to the evoke data's token are
     * not picked up by that property.
     */
    private String resolveToken() {
        return bundleDelegateForwarder.getEvoke().getToken();
    }

    /**
     * Shows loading before the configuration check, so every submit branch that stops early must
     * hide it again.
     */
    @Override
    public void postReqFundsConfirmationCompat(final String orderPwd) {
        handlerLoading(true);
        getWePayApi().checkConfig(() -> dispatchSubmit(orderPwd));
    }

    /**
     * Routes by priority: silence rescind and password validation first, then cashier flows whose
     * auth type is NEED_KAPTCHA go to the captcha submit, other cashier flows to checkout, and
     * anything else fails.
     */
    private void dispatchSubmit(String orderPwd) {
        boolean isCashierBiz = bundleDelegateForwarder.getEvokeCode().isCashCounterBiz();
        boolean isNeedSmsCaptcha = payAuthType.get() == PayAuthTypeBizProxy.NEED_KAPTCHA;
        EvokeCode bizCode = bundleDelegateForwarder.getEvokeCode();

        if (bizCode == EvokeCode.SILENCE_RESCIND) {
            submitSilenceRescind(orderPwd);
        } else if (bizCode == EvokeCode.VALIDATE_PASSWORD) {
            validatePassword(orderPwd);
        } else if (isCashierBiz && isNeedSmsCaptcha) {
            submitKaptchaPayment(orderPwd);
        } else if (isCashierBiz) {
            submitCheckout(orderPwd);
        } else {
            // Posted to the UI thread because failInvalidBusinessCode finishes the activity and
            // checkConfig may call back from another thread.
            AndroidX.runOnUiThread(this::failInvalidBusinessCode);
        }
    }

    /**
     * Builds a checkout request from the token, selected card, payment model and converted auth
     * type, sends it to the endpoint for the evoke code, and hands the reply to
     * handlePaymentResult or handleCheckoutFailure.
     */
    public final void submitCheckout(String orderPwd) {
        // Loading was turned on by postReqFundsConfirmationCompat, so it is hidden before
        // returning.
        if (isRefuseContinueFundsConfirmation()) {
            handlerLoading(false);
            return;
        }

        PayAuthTypeBizProxy payAuthType = this.payAuthType.get();
        // Without an auth type no request can be formed; the failure is reported but the screen
        // stays open.
        if (payAuthType == null) {
            handlerLoading(false);
            dispatchCallback(Status.FAIL, "未指定支付认证方式");
            return;
        }
        // Keeps the mode as stored so result dialogs can still tell FACE_SCAN and FORCE_FACE_SCAN
        // apart after the local variable is converted.
        final PayAuthTypeBizProxy authTypeBizProxy = payAuthType;
        // Every mode except KAPTCHA_AUTH is converted into the server's form, using the evoke
        // data's original mode as the argument.
        if (payAuthType != PayAuthTypeBizProxy.KAPTCHA_AUTH) {
            payAuthType = payAuthType
                    .toWbxHttpServerStandardEnum(bundleDelegateForwarder.getEvoke().getOriginPayMode()
                            .toWbxHttpServerStandardEnum());
        }

        handlerLoading(true);
        String bizDesc = businessDescription.get();
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起" + bizDesc);

        // Non-null here, because isRefuseContinueFundsConfirmation blocks a null card for every
        // flow that reaches this method.
        CardBean cardBean = firstPaymentMethod.get();
        PaymentModel paymentModel =
                cardBean.getBankCardType() == CardType.BALANCE ? PaymentModel.BALANCE : PaymentModel.BANK_CARD;
        // The last constructor field starts empty; the secret is added below under a mode-specific
        // key.
        CheckoutCounterReq checkoutCounterReq =
                new CheckoutCounterReq(
                        token.get(),
                        cardBean.getId(),
                        paymentModel.name(),
                        payAuthType.name(),
                        StringX.empty());
        // For captcha auth no secret is sent; otherwise orderPwd goes under facePhoto when the
        // converted mode is FACE_SCAN and under payPassWord in every other case.
        if (PayAuthTypeBizProxy.KAPTCHA_AUTH != payAuthType) {
            checkoutCounterReq = checkoutCounterReq.copy(MapX.toMap(
                    Pair.create(payAuthType == PayAuthTypeBizProxy.FACE_SCAN ? "facePhoto" : "payPassWord",
                            orderPwd)));
        }

        // Receives the unconverted auth type captured above rather than the converted local.
        Consumer<PaymentResultBean> resultConsumer =
                paymentResult -> handlePaymentResult(bizDesc, authTypeBizProxy, paymentResult);

        Consumer<Failure> failureConsumer = failure -> handleCheckoutFailure(bizDesc, failure);
        // Recharge and withdrawal send the request with paymentModel overwritten by an empty
        // string; the other flows keep BALANCE or BANK_CARD.
        if (bundleDelegateForwarder.getEvokeCode() == EvokeCode.RECHARGE) {
            getWePayApi()
                    .deposit(checkoutCounterReq.copy(MapX.toMap(Pair.create("paymentModel", StringX.empty()))),
                            resultConsumer,
                            failureConsumer);
        } else if (bundleDelegateForwarder.getEvokeCode() == EvokeCode.TRANSFER) {
            getWePayApi().transfer(checkoutCounterReq, resultConsumer, failureConsumer);
        } else if (bundleDelegateForwarder.getEvokeCode() == EvokeCode.WITHHOLDING) {
            getWePayApi()
                    .withdraw(checkoutCounterReq.copy(MapX.toMap(Pair.create("paymentModel", StringX.empty()))),
                            resultConsumer,
                            failureConsumer);
        } else if (bundleDelegateForwarder.getEvokeCode() == EvokeCode.REDPACKET) {
            getWePayApi().redEnvelope(checkoutCounterReq, resultConsumer, failureConsumer);
        } else if (bundleDelegateForwarder.getEvokeCode() == EvokeCode.ONLINEPAY) {
            getWePayApi().onlinePayConfirm(checkoutCounterReq, resultConsumer, failureConsumer);
        } else if (bundleDelegateForwarder.getEvokeCode() == EvokeCode.APP_PAY) {
            getWePayApi().onAppPayConfirm(checkoutCounterReq, resultConsumer, failureConsumer);
        } else {
            // An evoke code without an endpoint is reported through the same failure path as a
            // network error.
            failureConsumer.accept(new Failure.NotFoundBusinessIDError());
        }
    }

    /**
     * Second step of a captcha-secured payment: sends the token and orderPwd to the captcha
     * endpoint for the flow; withdrawal and online pay have no branch here and end in
     * NotFoundBusinessIDError.
     */
    public final void submitKaptchaPayment(String orderPwd) {
        handlerLoading(true);
        KaptchaPaymentReq kaptchaPaymentReq = new KaptchaPaymentReq(this.token.get(), orderPwd);

        Consumer<SubmitKaptchaBean> resultConsumer = this::handleKaptchaResult;

        Consumer<Failure> failureConsumer = this::handleCashierFailure;

        EvokeCode bizCode = bundleDelegateForwarder.getEvokeCode();
        if (bizCode == EvokeCode.RECHARGE) {
            getWePayApi().rechargeSubmitKaptcha(kaptchaPaymentReq, resultConsumer, failureConsumer);
        } else if (bizCode == EvokeCode.TRANSFER) {
            getWePayApi().transferSubmitKaptcha(kaptchaPaymentReq, resultConsumer, failureConsumer);
        } else if (bizCode == EvokeCode.REDPACKET) {
            getWePayApi().redpacketSubmitKaptcha(kaptchaPaymentReq, resultConsumer, failureConsumer);
        } else if (bizCode == EvokeCode.APP_PAY) {
            getWePayApi().apppaySubmitKaptcha(kaptchaPaymentReq, resultConsumer, failureConsumer);
        } else {
            failureConsumer.accept(new Failure.NotFoundBusinessIDError());
        }
    }

    /**
     * Any reply from the captcha endpoint ends the screen, reporting the bean's pay status and
     * cause as the result.
     */
    private void handleKaptchaResult(SubmitKaptchaBean kaptchaBean) {
        handlerLoading(false);
        UserBehaviorTrackService
                .point(bundleDelegateForwarder.getEvokeCode().name(), businessDescription.get() + "成功",
                        MapX.toMap(Pair.create("status", kaptchaBean.getStatus())));

        dispatchCallback(kaptchaBean.getPayStatus(), kaptchaBean.getCause());
        ((Activity) getContext()).finish();
    }

    /**
     * Tracks the failure cause, then leaves the user-facing handling to the shared handleFailure.
     */
    private void handleCashierFailure(Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                businessDescription.get() + "失败", null, null,
                MapX.toMap(Pair.create("cause", failure.getCause())));

        handleFailure(failure);
    }

    /**
     * Checks the reply's error code first, then the status fields: four codes open a recovery
     * dialog or sheet and keep the screen open, a captcha request switches the auth mode, and
     * everything else dispatches a final status and closes.
     */
    private void handlePaymentResult(String bizDesc, PayAuthTypeBizProxy payAuthType,
            PaymentResultBean resultBean) {
        handlerLoading(false);
        // Clears the cached keyboard input so a retry starts from an empty entry.
        orderDetailDelegate.disposeKeyboardCache();

        // For EJ0000302 the dialog shows the server cause with retry and forget-password choices;
        // bindPasswordDialog wires them using the original auth type.
        if (resultBean.getCode() == ErrorCode.EJ0000302) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                    bizDesc + "失败", null, null,
                    MapX.toMap(Pair.create("cause", resultBean.getCause()),
                            Pair.create("code", resultBean.getCode())));

            postShowAlertDialog(resultBean.getCause(),
                    getContext().getString(R.string.wbx_sdk_retry_hint),
                    getContext().getString(R.string.wbx_sdk_forget_password_hint),
                    dialog -> bindPasswordDialog(payAuthType, dialog));
        } else if (resultBean.getCode() == ErrorCode.EJ0000312) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                    bizDesc + "失败", null, null,
                    MapX.toMap(Pair.create("cause", resultBean.getCause()),
                            Pair.create("code", resultBean.getCode())));

            // EJ0000312 keeps the screen open and hands over to face verification with the
            // server's cause text.
            faceVerifyDelegate.showFaceVerifyBottomSheet(resultBean.getCause());
        } else if (resultBean.getCode() == ErrorCode.EJ0000120) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                    bizDesc + "失败", null, null,
                    MapX.toMap(Pair.create("cause", resultBean.getCause()),
                            Pair.create("code", resultBean.getCode())));

            // EJ0000120 shows a single-button tip whose submit fades the order detail back in.
            postShowWithConsumerAlertDialog(resultBean.getCause(),
                    R.string.wbx_sdk_sure, this::bindTipDialog);
        } else if (resultBean.getCode() == ErrorCode.EJ0000121) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                    bizDesc + "失败", null, null,
                    MapX.toMap(Pair.create("cause", resultBean.getCause()),
                            Pair.create("code", resultBean.getCode())));

            // EJ0000121 offers a confirm choice and a bind-new-card choice, wired by
            // bindRetryDialog.
            postShowAlertDialog(resultBean.getCause(),
                    getContext().getString(R.string.wbx_sdk_sure),
                    getContext().getString(R.string.wbx_sdk_text_bind_bank_card_hint),
                    this::bindRetryDialog);
        } else if (resultBean.getStatus() == NetworkApiStatus.SUCCESS
                && resultBean.getResultStatus() == StatusBizProxy.NEED_KAPTCHA
                && resultBean.getPayAuthType() == PayAuthTypeBizProxy.KAPTCHA_AUTH) {
            // The first step succeeded but the server asks for a captcha: switching to
            // NEED_KAPTCHA refreshes the delegates through onPayAuthTypeChanged, and the next
            // submit is routed to submitKaptchaPayment.
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                    bizDesc + "成功",
                    MapX.toMap(Pair.create("status", resultBean.getStatus())));
            // 二次认证
            this.payAuthType.set(PayAuthTypeBizProxy.NEED_KAPTCHA);
        } else {
            // Chooses the status to report: the result status for a finished captcha flow, the
            // mapped network status when the call itself did not succeed, otherwise the result
            // status.
            StatusBizProxy status;
            if (resultBean.getPayAuthType() == PayAuthTypeBizProxy.KAPTCHA_AUTH
                    && resultBean.getResultStatus() != StatusBizProxy.NEED_KAPTCHA) {
                UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                        bizDesc + "失败",
                        MapX.toMap(Pair.create("status", resultBean.getStatus())));
                status = resultBean.getResultStatus();
            } else if (resultBean.getStatus() != NetworkApiStatus.SUCCESS) {
                status = resultBean.getStatus().toStatusProxy();
            } else {
                UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                        bizDesc + "成功",
                        MapX.toMap(Pair.create("status", resultBean.getStatus())));

                // A successful app payment that asks for a result page pushes that page's business
                // and starts it instead of closing.
                if (bundleDelegateForwarder.getEvoke().isNeedDisplayAppPayPaymentResultPage()
                        && bundleDelegateForwarder.getEvokeCode() == EvokeCode.APP_PAY) {
                    controllerDelegateForwarder
                            .pushBusiness(Arrays.asList(EvokeCode.ACCESS_APP_PAY_PAYMENT_RESULT),
                                    bundleDelegateForwarder.getEvoke(), true)
                            .nextBusiness(EvokeCode.ACCESS_APP_PAY_PAYMENT_RESULT);
                    // Returns without a callback or finish, leaving the outcome to the pushed
                    // result-page business.
                    return;
                } else {
                    status = resultBean.getResultStatus();
                }
            }

            // Every remaining branch ends here, so the caller always receives a status before the
            // activity finishes.
            dispatchCallback(status.toStatus(), resultBean.getCause());
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Cancel goes to handleAuthFailure with the auth type of the failed attempt; confirm opens the
     * forget-password chain.
     */
    private void bindPasswordDialog(PayAuthTypeBizProxy payAuthType, Alert2ChooseDialog dialog) {
        dialog.setOnCancleClickListener(cause -> handleAuthFailure(payAuthType, cause));
        dialog.setOnConfirmClickListener(cause -> navigateForgetPasswordFromDialog(cause));
    }

    private void bindTipDialog(TipDialog tipDialog) {
        // The clicked view is ignored; showFadeIn only restarts the order-detail fade-in.
        tipDialog.setSubmitListener(view -> showFadeIn(view));
    }

    private void showFadeIn(View view) {
        orderDetailAnimationDelegate.startFadeInAnimator(null);
    }

    /**
     * Cancel fades the order detail back in so the user can pick another method; confirm starts
     * binding a new card.
     */
    private void bindRetryDialog(Alert2ChooseDialog dialog) {
        dialog.setOnCancleClickListener(cause -> showFadeInAfterSubmit(cause));
        dialog.setOnConfirmClickListener(cause -> bindNewBankCardFromDialog(cause));
    }

    /**
     * Face modes reopen face verification with the argument 100; any other mode just brings the
     * order detail back for another entry.
     */
    private void handleAuthFailure(PayAuthTypeBizProxy payAuthType, @SuppressWarnings("unused") String cause) {
        if (payAuthType == PayAuthTypeBizProxy.FACE_SCAN
                || payAuthType == PayAuthTypeBizProxy.FORCE_FACE_SCAN) {
            faceVerifyDelegate.toSensetimeFaceVerify(100);
        } else {
            orderDetailAnimationDelegate.startFadeInAnimator(null);
        }
    }

    /**
     * Copies the evoke data with checkPwdType set to FORGET_PAYMENT_PASSWORD and queues a six-step
     * chain from finding the password to the evoke result, then advances to its first step.
     */
    private void navigateForgetPasswordFromDialog(@SuppressWarnings("unused") String cause) {
        EvokeData evokeData =
                bundleDelegateForwarder.getEvoke().copy(MapX
                        .toMap(Pair.create("checkPwdType", CheckPasswordType.FORGET_PAYMENT_PASSWORD)));

        controllerDelegateForwarder
                .pushBusiness(
                        Arrays.asList(EvokeCode.FIND_PAY_PASSWORD, EvokeCode.ADD_BANK_CARD,
                                EvokeCode.CHECK_SMS, EvokeCode.BIND_BANK_CARD_QUERY,
                                EvokeCode.SETUP_PAY_PASSWORD, EvokeCode.ACCESS_EVOKE_RESULT),
                        evokeData).nextBusiness();
    }

    private void bindNewBankCardFromDialog(@SuppressWarnings("unused") String cause) {
        toBindNewBankCard();
    }

    /**
     * Same chain as navigateForgetPasswordFromDialog; reached through bindForgetPasswordDialog
     * from the password-validation result.
     */
    private void navigateForgetPassword(@SuppressWarnings("unused") String cause) {
        EvokeData evokeData =
                bundleDelegateForwarder.getEvoke().copy(MapX
                        .toMap(Pair.create("checkPwdType", CheckPasswordType.FORGET_PAYMENT_PASSWORD)));

        controllerDelegateForwarder
                .pushBusiness(
                        Arrays.asList(EvokeCode.FIND_PAY_PASSWORD, EvokeCode.ADD_BANK_CARD,
                                EvokeCode.CHECK_SMS, EvokeCode.BIND_BANK_CARD_QUERY,
                                EvokeCode.SETUP_PAY_PASSWORD, EvokeCode.ACCESS_EVOKE_RESULT),
                        evokeData).nextBusiness();
    }

    /**
     * Only confirm is bound, so cancel keeps whatever default behaviour the dialog has.
     */
    private void bindForgetPasswordDialog(Alert2ChooseDialog dialog) {
        dialog.setOnConfirmClickListener(cause -> navigateForgetPassword(cause));
    }

    /**
     * Tracks the cause and clears keyboard input, then splits on the failure kind: EJ0000312 opens
     * face verification, other server result errors end the screen, and anything else restores the
     * order detail for a retry.
     */
    private void handleCheckoutFailure(String bizDesc, Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), bizDesc + "失败", null,
                null, MapX.toMap(Pair.create("cause", failure.getCause())));

        orderDetailDelegate.disposeKeyboardCache();

        if (failure instanceof Failure.WbxResultError
                && ((Failure.WbxResultError) failure).getErrorEnum() == ErrorCode.EJ0000312) {
            // Loading is hidden here because the screen stays open for face verification.
            handlerLoading(false);
            faceVerifyDelegate.showFaceVerifyBottomSheet(failure.getCause());
        } else if (failure instanceof Failure.WbxResultError) {
            // A server-side rejection other than EJ0000312 is final: report FAIL with its cause
            // and close.
            dispatchCallback(Status.FAIL, failure.getCause());
            ((Activity) getContext()).finish();
        } else {
            // Non-server failures, such as network errors, keep the screen usable and leave the
            // message to handleFailure.
            orderDetailAnimationDelegate.startFadeInAnimator(null);
            handleFailure(failure);
        }
    }

    private void showFadeInAfterSubmit(@SuppressWarnings("unused") String cause) {
        orderDetailAnimationDelegate.startFadeInAnimator(null);
    }

    /**
     * Requests a live-detection access token for the current order and flow; on success the token
     * goes to accessTokenConsumer, otherwise a face sheet or a retry dialog is shown.
     */
    @Override
    public void fetchDazzlingColorLiveAuthToken(final Consumer<String> accessTokenConsumer) {
        handlerLoading(true);
        DazzlingColorLiveAuthReq liveAuthReq =
                new DazzlingColorLiveAuthReq(bundleDelegateForwarder.getEvoke().getToken(),
                        bundleDelegateForwarder.getEvokeCode().name());

        getWePayApi()
                .dazzlingColorLiveAuth(liveAuthReq,
                        (liveAuthBean) -> handleLiveAuthResult(accessTokenConsumer, liveAuthBean),
                        failure -> handleModeListFailure(accessTokenConsumer, failure));
    }

    private void handleLiveAuthResult(final Consumer<String> accessTokenConsumer,
            DazzlingColorLiveAuthBean liveAuthBean) {
        handlerLoading(false);
        if (liveAuthBean.getStatus() == NetworkApiStatus.SUCCESS) {
            accessTokenConsumer.accept(liveAuthBean.getAccessToken());
        } else {
            // The face sheet is shown only once the fade-out animation ends, carrying both the
            // cause and the code of the failed reply.
            orderDetailAnimationDelegate.startFadeOutAnimator(true, new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    faceVerifyDelegate.showFaceVerifyBottomSheet(liveAuthBean.getCause(), liveAuthBean.getCode());
                }
            });
        }
    }

    /**
     * Failure path of fetchDazzlingColorLiveAuthToken: shows a fixed network-error dialog
     * regardless of the failure details, whose retry repeats the request with the same consumer.
     */
    private void handleModeListFailure(final Consumer<String> accessTokenConsumer, Failure failure) {
        handlerLoading(false);

        postShowAlertDialog(
                R.string.wbx_sdk_network_abnormal,
                R.string.wbx_sdk_close_hint, R.string.wbx_sdk_retry_hint,
                dialog -> bindLiveAuthRetryDialog(accessTokenConsumer, dialog));
    }

    private void bindLiveAuthRetryDialog(final Consumer<String> accessTokenConsumer, Alert2ChooseDialog dialog) {
        dialog.setOnConfirmClickListener(cause -> retryLiveAuth(accessTokenConsumer, cause));
    }

    /**
     * Retrying reuses the original consumer, so the caller still receives the token once a later
     * attempt succeeds.
     */
    private void retryLiveAuth(final Consumer<String> accessTokenConsumer, @SuppressWarnings("unused") String cause) {
        fetchDazzlingColorLiveAuthToken(accessTokenConsumer);
    }

    /**
     * Convenience overload with a no-op blocker; the returned auth type is still stored through
     * applyAuthAndRun.
     */
    @Override
    public void postReqQueryCashierInfo(PayAuthTypeBizProxy originPayMode) {
        postReqQueryCashierInfo(originPayMode, () -> {
        });
    }

    @Override
    public void postReqQueryCashierInfo(PayAuthTypeBizProxy payAuthType, Blocker checkoutBlocker) {
        // Wraps the blocker so the queried auth type is stored before the caller's follow-up runs.
        postReqQueryCashierInfo(payAuthType, resultPayAuthType -> applyAuthAndRun(checkoutBlocker, resultPayAuthType));
    }

    /**
     * Sets payAuthType first so the blocker already sees the delegates refreshed for the new mode;
     * a null blocker is skipped by safeRun.
     */
    private void applyAuthAndRun(Blocker checkoutBlocker, PayAuthTypeBizProxy resultPayAuthType) {
        payAuthType.set(resultPayAuthType);
        ObjectX.safeRun(checkoutBlocker, Blocker::block);
    }

    /**
     * Non-cashier flows get originPayMode back immediately with no request; cashier flows query
     * the payment-method list and auth type for the given mode and pass the server's mode to the
     * consumer.
     */
    @Override
    public void postReqQueryCashierInfo(PayAuthTypeBizProxy originPayMode,
            final Consumer<PayAuthTypeBizProxy> payAuthTypeConsumer) {
        if (!bundleDelegateForwarder.getEvokeCode().isCashCounterBiz()) {
            ObjectX.safeRun(payAuthTypeConsumer, paramConsumer -> paramConsumer.accept(originPayMode));
            return;
        }

        handlerLoading(true);
        // Fallback chain for the requested mode: the argument, else the evoke data's original
        // mode, else the first PayAuthTypeBizProxy constant.
        PayAuthTypeBizProxy defaultPayAuthType = ObjectX.optional(
                bundleDelegateForwarder.getEvoke().getOriginPayMode(), PayAuthTypeBizProxy.values()[0]);
        PayAuthTypeBizProxy payAuthTypeBizProxy = ObjectX.optional(originPayMode, defaultPayAuthType);
        AllCardListReq cardListReq = new AllCardListReq(token.get(), payAuthTypeBizProxy.name());
        getWePayApi().queryCashierInfo(cardListReq,
                (cashierInfo) -> handlePaymentModeList(payAuthTypeConsumer, cashierInfo),
                (failure) -> retryCashierQuery(originPayMode, payAuthTypeConsumer, failure));
    }

    /**
     * Shows the shared failure message and then a retry dialog whose confirm repeats the query
     * with the same mode and consumer.
     */
    private void retryCashierQuery(PayAuthTypeBizProxy originPayMode,
            final Consumer<PayAuthTypeBizProxy> payAuthTypeConsumer, Failure failure) {
        handleFailure(failure);

        showNetworkErrorDialog(() -> requeryCashier(originPayMode, payAuthTypeConsumer));
    }

    /**
     * Cancel only dismisses; confirm dismisses first and then runs retryBlocker when one is given,
     * so a retry never stacks a second dialog on the first.
     */
    public final void showNetworkErrorDialog(Blocker retryBlocker) {
        postShowAlertDialog(R.string.wbx_sdk_network_abnormal,
                R.string.wbx_sdk_close_hint, R.string.wbx_sdk_retry_hint,
                dialog -> {
                    dialog.setOnCancleClickListener(cause -> dialog.dismiss());
                    dialog.setOnConfirmClickListener(cause -> {
                        dialog.dismiss();
                        if (retryBlocker != null) {
                            retryBlocker.block();
                        }
                    });
                });
    }

    private void requeryCashier(PayAuthTypeBizProxy originPayMode,
            final Consumer<PayAuthTypeBizProxy> payAuthTypeConsumer) {
        postReqQueryCashierInfo(originPayMode, payAuthTypeConsumer);
    }

    /**
     * Applies the cashier reply in a set order: fixed mode, location flag, evoke data, consumer,
     * and last the card list, whose change selects a card.
     */
    private void handlePaymentModeList(final Consumer<PayAuthTypeBizProxy> payAuthTypeConsumer,
            PaymentModeListBean cashierInfo) {
        handlerLoading(false);

        PayAuthTypeBizProxy payAuthType = cashierInfo.getPayAuthType();
        // Without an auth type the failure is reported but nothing else is applied and the screen
        // is not closed.
        if (payAuthType == null) {
            dispatchCallback(Status.FAIL,
                    getContext().getString(R.string.wbx_sdk_text_not_specified_payment_auth_method));
            return;
        }

        fixedMode.set(cashierInfo.isFixedMode());

        List<CardBean> cashierInfoPaymentModeList = cashierInfo.getPaymentModeList();
        // A missing list becomes empty so the card-list handler always receives a non-null list.
        if (cashierInfoPaymentModeList == null) {
            cashierInfoPaymentModeList = new ArrayList<>();
        }
        final List<CardBean> paymentModeList = cashierInfoPaymentModeList;
        locationPermRequired.set(cashierInfo.isLocationPerm());

        // Storing the server's mode as originPayMode makes later fallbacks in onCardSelected,
        // handleBindCardResult and postReqQueryBindCardByToken use it.
        bundleDelegateForwarder.updateEvokeData(
                bundleDelegateForwarder.getEvoke().copy(MapX.toMap(Pair.create("originPayMode", cashierInfo.getPayAuthType()))));

        // Runs before the list update so payAuthType is already set when onCardSelected reads it
        // for a balance card.
        ObjectX.safeRun(payAuthTypeConsumer, paramConsumer -> paramConsumer.accept(payAuthType));
        // Triggers onCardListChanged only when isCardListChanged reports a difference, which in
        // turn picks the selected card.
        this.paymentModeList.set(paymentModeList);
    }

    @Override
    public void setFirstPaymentMethod(CardBean firstPaymentMethod) {
        // Goes through the property, so a change runs onCardSelected and may start a bind-card
        // query.
        this.firstPaymentMethod.set(firstPaymentMethod);
    }

    @Override
    public void setPayAuthType(PayAuthTypeBizProxy payAuthType) {
        // Goes through the property, so a non-null new instance refreshes every delegate through
        // onPayAuthTypeChanged.
        this.payAuthType.set(payAuthType);
    }

    /**
     * Failure path of the silence-rescind submit: EJ0000312 opens face verification, other server
     * result errors report FAIL and close, and remaining failures restore the order detail and
     * show the shared failure message.
     */
    private void handleSilenceRescindFailure(Failure failure) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                "解除沉默账户请求失败", null, null,
                MapX.toMap(Pair.create("cause", failure.getCause())));

        orderDetailDelegate.disposeKeyboardCache();

        if (failure instanceof Failure.WbxResultError
                && ((Failure.WbxResultError) failure).getErrorEnum() == ErrorCode.EJ0000312) {
            faceVerifyDelegate.showFaceVerifyBottomSheet(failure.getCause());
        } else if (failure instanceof Failure.WbxResultError) {
            dispatchCallback(Status.FAIL, failure.getCause());
            ((Activity) getContext()).finish();
        } else {
            orderDetailAnimationDelegate.startFadeInAnimator(null);
            handleFailure(failure);
        }
    }

    @Override
    public void setFundsConfirmationOrderDetailDelegate(
            FundsConfirmationOrderDetailDelegate fundsConfirmationOrderDetailDelegate) {
        // One of six injection points; each only stores the delegate, which the handlers then use
        // without null checks.
        this.orderDetailDelegate = fundsConfirmationOrderDetailDelegate;
    }

    @Override
    public void setFundsConfirmationPaymentMethodListDelegate(
            FundsConfirmationPaymentMethodListDelegate fundsConfirmationPaymentMethodListDelegate) {
        this.paymentMethodListDelegate = fundsConfirmationPaymentMethodListDelegate;
    }

    @Override
    public void setFundsConfirmationOrderDetailAnimationDelegate(
            FundsConfirmationOrderDetailAnimationDelegate fundsConfirmationOrderDetailAnimationDelegate) {
        this.orderDetailAnimationDelegate = fundsConfirmationOrderDetailAnimationDelegate;
    }

    @Override
    public void setFundsConfirmationOrderDetailSmsCaptchaDelegate(
            FundsConfirmationOrderDetailSmsCaptchaObxDelegate fundsConfirmationOrderDetailSmsCaptchaDelegate) {
        this.orderDetailSmsCaptchaDelegate = fundsConfirmationOrderDetailSmsCaptchaDelegate;
    }

    @Override
    public void setFundsConfirmationFaceVerifyDelegate(
            FundsConfirmationFaceVerifyDelegate fundsConfirmationFaceVerifyDelegate) {
        this.faceVerifyDelegate = fundsConfirmationFaceVerifyDelegate;
    }

    @Override
    public void setFundsConfirmationPaymentMethodListAnimationDelegate(
            FundsConfirmationPaymentMethodListAnimationDelegate fundsConfirmationPaymentMethodListAnimationDelegate) {
        this.paymentMethodListAnimationDelegate = fundsConfirmationPaymentMethodListAnimationDelegate;
    }

    /**
     * Posts the first auth-type load to the UI thread; for cashier flows it waits for the cashier
     * query, for others it applies the evoke data's original mode directly.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PayAuthTypeBizProxy originPayMode = bundleDelegateForwarder.getEvoke().getOriginPayMode();
        AndroidX.runOnUiThread(() -> this.setPayAuthTypeWithQuery(originPayMode), true);
    }

    /**
     * The read-phone-state request is posted only when the previous mode was null, so only the
     * first real mode asks for it; every accepted change refreshes the detail, captcha, animation
     * and face delegates.
     */
    private void onPayAuthTypeChanged(PayAuthTypeBizProxy oldVal, PayAuthTypeBizProxy newVal) {
        if (oldVal == null && newVal != null) {
            viewApi.postRequestReadPhoneState();
        }

        orderDetailDelegate.onPayAuthTypeChanged(newVal);
        orderDetailSmsCaptchaDelegate.onPayAuthTypeChanged(newVal);
        orderDetailAnimationDelegate.onPostKeyboardAnimation();
        orderDetailAnimationDelegate.initializePaymentBottomSheetAnimation();
        faceVerifyDelegate.onPayAuthType(newVal);
    }

    /**
     * Cashier flows take their mode from the cashier query; other flows have no list to load and
     * take the mode as given.
     */
    private void setPayAuthTypeWithQuery(PayAuthTypeBizProxy originPayMode) {
        if (bundleDelegateForwarder.getEvokeCode().isCashCounterBiz()) {
            postReqQueryCashierInfo(originPayMode);
        } else {
            payAuthType.set(originPayMode);
        }
    }

    @Override
    public void onActivityRestarted() {
        // On restart the mode is reloaded, since another screen, such as binding a card, may have
        // changed what the cashier returns.
        AndroidX.runOnUiThread(this::reloadPayAuthType, true);

    }

    /**
     * For cashier flows the current mode is sent as the requested one, so the query starts from
     * what the user last had.
     */
    private void reloadPayAuthType() {
        if (bundleDelegateForwarder.getEvokeCode().isCashCounterBiz()) {
            postReqQueryCashierInfo(payAuthType.get());
        } else {
            payAuthType.set(bundleDelegateForwarder.getEvoke().getOriginPayMode());
        }
    }

    /**
     * Clears the location callbacks before unbinding so no late location event reaches this
     * finished presenter.
     */
    @Override
    public void onDestroy() {
        // stop getting location
        WbxContext.getInstance().setLocationCallbacks(null);
        LocationServiceConnection locationService =
                WbxContext.getInstance().locationServiceConn
                        .get();
        if (locationService != null) {
            locationService.unbind(getContext());
        }

        super.onDestroy();
    }

    /**
     * Copies the evoke data with checkPwdType set to BIND_BANK_CARD and queues password check, add
     * card, SMS check and bind query, then advances to the first step.
     */
    @Override
    public void toBindNewBankCard() {
        EvokeData evokeData =
                bundleDelegateForwarder.getEvoke().copy(MapX
                        .toMap(Pair.create("checkPwdType",
                                CheckPasswordType.BIND_BANK_CARD)));
        controllerDelegateForwarder
                .pushBusiness(Arrays.asList(EvokeCode.CHECK_PASSWORD, EvokeCode.ADD_BANK_CARD,
                        EvokeCode.CHECK_SMS, EvokeCode.BIND_BANK_CARD_QUERY), evokeData)
                .nextBusiness();
    }

    /**
     * Withdrawal skips the query and uses the original mode; other flows ask the server whether
     * the chosen card needs a captcha and set the mode from the reply.
     */
    public final void postReqQueryBindCardByToken(@NonNull final CardBean cardBean) {
        if (bundleDelegateForwarder.getEvokeCode() == EvokeCode.WITHHOLDING) {
            this.payAuthType.set(bundleDelegateForwarder.getEvoke().getOriginPayMode());
            return;
        }

        handlerLoading(true);
        QueryBindCardReq bindCardReq = new QueryBindCardReq(token.get(), cardBean.getId());
        getWePayApi().queryBindCardByToken(bindCardReq,
                (bindCardBean) -> handleBindCardResult(bindCardBean),
                failure -> retryBindCardAfterFailure(cardBean, failure));
    }

    /**
     * Example: current mode PAY_PASSWORD and needKaptcha true gives KAPTCHA_AUTH; current mode
     * NEED_KAPTCHA and needKaptcha false falls back to the original mode; a null current mode
     * first becomes the original mode.
     */
    private void handleBindCardResult(QueryBindCardByTokenBean bindCardBean) {
        handlerLoading(false);

        PayAuthTypeBizProxy finalPayAuthType = payAuthType.get();
        if (finalPayAuthType == null) {
            finalPayAuthType = bundleDelegateForwarder.getEvoke().getOriginPayMode();
        }
        if (bindCardBean.isNeedKaptcha()) {
            finalPayAuthType = PayAuthTypeBizProxy.KAPTCHA_AUTH;
        } else if (finalPayAuthType == PayAuthTypeBizProxy.KAPTCHA_AUTH
                || finalPayAuthType == PayAuthTypeBizProxy.NEED_KAPTCHA) {
            finalPayAuthType = bundleDelegateForwarder.getEvoke().getOriginPayMode();
        }
        this.payAuthType.set(finalPayAuthType);
    }

    /**
     * Failures show the shared message and a retry dialog that re-runs the query for the same
     * card.
     */
    private void retryBindCardAfterFailure(final CardBean cardBean, Failure failure) {
        handleFailure(failure);
        showNetworkErrorDialog(() -> retryBindCard(cardBean));
    }

    private void retryBindCard(final CardBean cardBean) {
        postReqQueryBindCardByToken(cardBean);
    }

    /**
     * Balance needs no bind query, so it keeps the current mode unless that is null or a captcha
     * mode, in which case the original mode is restored; other cards are checked with the server
     * first.
     */
    private void onCardSelected(CardBean oldValCard, CardBean newValCard) {
        if (newValCard != null) {
            if (newValCard.getBankCardType() == CardType.BALANCE) {
                PayAuthTypeBizProxy originalProxy = this.payAuthType.get();
                if (originalProxy == null || originalProxy == PayAuthTypeBizProxy.KAPTCHA_AUTH
                        || originalProxy == PayAuthTypeBizProxy.NEED_KAPTCHA) {
                    originalProxy = bundleDelegateForwarder.getEvoke().getOriginPayMode();
                }
                payAuthType.set(originalProxy);
            } else {
                postReqQueryBindCardByToken(newValCard);
            }
        }

        // Runs for every accepted change, null included, so the order detail always reflects the
        // selection; the list then fades out and the order detail fades in once that animation
        // ends.
        orderDetailDelegate.onPaymentMethodChanged(newValCard);
        paymentMethodListAnimationDelegate.startFadeOutAnimator(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                orderDetailAnimationDelegate.startFadeInAnimator(null);
            }
        });
    }

    /**
     * Example: for [A, B, C] where B equals the cached pay-code card and is usable, B is selected;
     * if it is absent or unusable, the first usable card from ListX.first is chosen instead; an
     * empty list selects null.
     */
    private void onCardListChanged(List<CardBean> oldList, final List<CardBean> newList) {
        // 缓存的付款码银行卡仍在列表中且可用时选中它, 否则选中第一个可用支付方式
        CardBean cacheCard = ListX.find(newList, card -> {
            CardBean cacheOwnPayCodeCardBean = WbxContext.getInstance().getCacheOwnPayCodeCardBean();
            return card.equals(cacheOwnPayCodeCardBean) && card.isUsable();
        });
        if (!newList.isEmpty() && cacheCard != null) {
            this.firstPaymentMethod.set(cacheCard);
        } else {
            this.firstPaymentMethod
                    .set(!newList.isEmpty() ? ListX.first(newList, CardBean::isUsable) : null);
        }

        // The list delegate is told after the selection is set, so it can render the new list
        // alongside the already chosen card.
        this.paymentMethodListDelegate.onPaymentMethodListChanged(newList);
    }

    /**
     * Treats two nulls as equal and one null as a change, then compares size and each position
     * with equals; e.g. [A, B] versus [A, C] differs at index 1 and returns true, while a
     * reordered list also counts as changed.
     */
    public final boolean isCardListChanged(List<CardBean> oldList, final List<CardBean> newList) {
        if (oldList == null && newList == null) {
            return false;
        }

        if (oldList == null || newList == null) {
            return true;
        }

        if (newList.size() != oldList.size()) {
            return true;
        }

        for (int i = 0; i < newList.size(); i++) {
            if (!newList.get(i).equals(oldList.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends the secret to the merchant validation endpoint under payPassWord for PAY_PASSWORD and
     * facePhoto for other modes, then handles the reply in handleCheckPwdResult or
     * handleValidatePasswordFailure.
     */
    public final void validatePassword(final String pwdContent) {
        PayAuthTypeBizProxy payAuthType = this.payAuthType.get();
        // Loading is already on from postReqFundsConfirmationCompat, so it is hidden before the
        // FAIL callback; the screen stays open.
        if (payAuthType == null) {
            handlerLoading(false);
            dispatchCallback(Status.FAIL, "未指定支付认证方式");
            return;
        }
        // Unlike submitCheckout, the conversion here takes no argument and applies to every mode,
        // KAPTCHA_AUTH included.
        payAuthType = payAuthType.toWbxHttpServerStandardEnum();
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                "准备发起确认密码验证token请求");
        handlerLoading(true);
        final PayAuthTypeBizProxy finalPayAuthType = payAuthType;
        ValidatePasswordReq validatePasswordReq =
                new ValidatePasswordReq(token.get(), StringX
                        .empty(), finalPayAuthType.name(),
                        StringX.empty()).copy(MapX
                        .toMap(Pair
                                .create(finalPayAuthType == PayAuthTypeBizProxy.PAY_PASSWORD ? "payPassWord"
                                        : "facePhoto",
                                        pwdContent)));

        Consumer<CheckPwdResultBean> successConsumer = checkPwdResult ->
                handleCheckPwdResult(checkPwdResult);
        Consumer<Failure> failureConsumer = failure ->
                handleValidatePasswordFailure(failure);
        getWePayApi().validateForMerchant(validatePasswordReq, successConsumer, failureConsumer);
    }

    /**
     * Clears the keyboard input and tracks the cause, then handles EJ0000312 with face
     * verification, other server result errors with FAIL and closing, and the rest by restoring
     * the order detail.
     */
    private void handleValidatePasswordFailure(Failure failure) {
        orderDetailDelegate.disposeKeyboardCache();
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                "确认密码验证token请求失败", null, null,
                MapX.toMap(Pair
                        .create("cause",
                                failure.getCause())));

        if (failure instanceof Failure.WbxResultError
                && ((Failure.WbxResultError) failure).getErrorEnum() == ErrorCode.EJ0000312) {
            faceVerifyDelegate.showFaceVerifyBottomSheet(failure.getCause());
        } else if (failure instanceof Failure.WbxResultError) {
            dispatchCallback(Status.FAIL, failure.getCause());
            ((Activity) getContext()).finish();
        } else {
            orderDetailAnimationDelegate.startFadeInAnimator(null);
            handleFailure(failure);
        }
    }

    /**
     * Sends the token and the entered secret with an empty third field; the raw JSON reply is read
     * by handleSilenceRescindJson.
     */
    public final void submitSilenceRescind(String pwdContent) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                "准备发起解除沉默账户请求");

        handlerLoading(true);

        SilenceRescindSubmitReq rescindSubmitReq =
                new SilenceRescindSubmitReq(token.get(), pwdContent, "");
        getWePayApi().silenceRescindSubmit(rescindSubmitReq,
                resultJson -> handleSilenceRescindJson(resultJson),
                failure -> handleSilenceRescindFailure(failure));
    }

    private void handleSilenceRescindJson(JSONObject resultJson) {
        handlerLoading(false);
        try {
            // org.json isNull is true both for a missing key and for JSON null, so any absent
            // field becomes an empty string before the checks below.
            String status = !resultJson.isNull("status") ? resultJson.getString("status") : "";
            String orderStatus =
                    !resultJson.isNull("orderStatus") ? resultJson.getString("orderStatus") : "";
            String code = !resultJson.isNull("code") ? resultJson.getString("code") : "";
            String cause = !resultJson.isNull("cause") ? resultJson.getString("cause") : "";

            // Success needs both status and orderStatus equal to SUCCESS, ignoring case; e.g.
            // status SUCCESS with orderStatus PROCESSING falls through to the failure branches.
            if ("SUCCESS".equalsIgnoreCase(status) && "SUCCESS".equalsIgnoreCase(orderStatus)) {
                UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                        "解除沉默账户请求成功");
                dispatchCallback(Status.SUCCESS, "");
                ((Activity) getContext()).finish();
            } else if (ErrorCode.EJ0000312.name().equalsIgnoreCase(code)) {
                UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                        "解除沉默账户请求失败", null, null,
                        MapX
                                .toMap(Pair.create("code", code),
                                        Pair.create("cause", cause)));
                faceVerifyDelegate.showFaceVerifyBottomSheet(cause);
            } else {
                UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                        "解除沉默账户请求失败", null, null,
                        MapX
                                .toMap(Pair.create("code", code),
                                        Pair.create("cause", cause)));
                dispatchCallback(Status.FAIL, cause);
                ((Activity) getContext()).finish();
            }
        } catch (JSONException e) {
            // Loading is already hidden; a parse error is only printed, with no callback and no
            // finish.
            e.printStackTrace();
        }
    }

    /**
     * EJ0000302 offers retry and a forget-password route, EJ0000312 opens face verification; any
     * other code ends the screen with SUCCESS or FAIL depending on the network status.
     */
    private void handleCheckPwdResult(final CheckPwdResultBean resultBean) {
        handlerLoading(false);
        if (resultBean.getCode() == ErrorCode.EJ0000302) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                    "确认密码验证token请求失败", null, null,
                    MapX
                            .toMap(Pair
                                            .create("code", resultBean.getCode()),
                                    Pair
                                            .create("cause", resultBean.getCause())));
            postShowAlertDialog(resultBean.getCause(),
                    getContext().getString(R.string.wbx_sdk_retry_hint),
                    getContext().getString(R.string.wbx_sdk_forget_password_hint),
                    this::bindForgetPasswordDialog);
        } else if (resultBean.getCode() == ErrorCode.EJ0000312) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                    "确认密码验证token请求失败", null, null,
                    MapX
                            .toMap(Pair
                                            .create("code", resultBean.getCode()),
                                    Pair
                                            .create("cause", resultBean.getCause())));
            faceVerifyDelegate.showFaceVerifyBottomSheet(resultBean.getCause());
        } else {
            // Only the network status decides success here; orderStatus is recorded for tracking
            // on failure but not checked.
            if (resultBean.getStatus() == NetworkApiStatus.SUCCESS) {
                UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                        "确认密码验证token请求成功");
                dispatchCallback(Status.SUCCESS, "");
            } else {
                UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                        "确认密码验证token请求失败", null, null,
                        MapX
                                .toMap(Pair.create("orderStatus",
                                        resultBean.getOrderStatus()), Pair
                                        .create("code", resultBean.getCode()),
                                        Pair
                                                .create("cause", resultBean.getCause())));
                dispatchCallback(Status.FAIL, resultBean.getCause());
            }
            ((Activity) getContext()).finish();
        }

        // Runs after every branch, including after finish, so entered input is always discarded.
        orderDetailDelegate.disposeKeyboardCache();
    }

    /**
     * Hides both snackbar buttons while the permission helper activity asks for the foreground
     * location permissions, and passes it three handlers: one that re-checks the grant, one that
     * counts refusals, and one that goes straight to the settings prompt.
     */
    public final void requestLocationPermission(@NonNull final SnackbarX snackbar) {
        snackbar.setCancelActionsVisible(false);
        snackbar.setConfirmActionVisible(false);

        PermissionGrantDelegateActivity.toHere(getContext(), new ArrayList<>(
                PermissionUtils.getForegroundLocationPermissionList()),
                activity -> handleLocationPermissionResult(snackbar, activity),
                (activity, denyForeverPermissions) -> {
                    // Each handler finishes the helper activity first so the snackbar is visible
                    // again.
                    activity.finish();

                    int newCount = deniedPermissionCount.incrementAndGet();
                    @StringRes int confirmLabel;
                    @ColorInt int confirmLabelTextColor;
                    View.OnClickListener onConfirmClickListener;
                    // Example: on the first and second refusals the count is 1 and 2, so only a
                    // fetch-permission button is shown; the third refusal makes it 3 and adds a
                    // deny button and a go-to-settings button.
                    if (newCount > 2) {
                        snackbar.setCancelActionsVisible(true);
                        snackbar.setConfirmActionVisible(true);
                        snackbar.setDescriptionText(R.string.wbx_sdk_permission_tips_location_content_crossroad);
                        snackbar.setCancelAction(R.string.wbx_sdk_txt_deny,
                                ContextCompat.getColor(getContext(), R.color.wbx_sdk_gray_c),
                                cancelClick -> snackbar.cancel());

                        confirmLabel = R.string.wbx_sdk_txt_go_grant;
                        confirmLabelTextColor =
                                ContextCompat.getColor(getContext(), R.color.wbx_sdk_colorPrimary);
                        onConfirmClickListener = confirmLabelClick -> openSettingsFromSnackbar(snackbar, confirmLabelClick);
                    } else {
                        snackbar.setCancelActionsVisible(false);
                        snackbar.setConfirmActionVisible(true);

                        confirmLabel = R.string.wbx_sdk_txt_fetch_permission;
                        confirmLabelTextColor =
                                ContextCompat.getColor(getContext(), R.color.wbx_sdk_colorPrimary);
                        // Retrying calls requestLocationPermission again with the same snackbar,
                        // so the count keeps growing across attempts.
                        onConfirmClickListener = confirmLabelClick -> retryPermissionFromSnackbar(snackbar, confirmLabelClick);
                    }
                    snackbar.setConfirmAction(confirmLabel, confirmLabelTextColor,
                            onConfirmClickListener);
                }, (activity, denyForeverPermissions) -> showLocationPermissionDenied(snackbar, activity,
                        denyForeverPermissions));
    }

    /**
     * Re-checks the actual grant instead of trusting the callback: fine location starts a fix,
     * coarse only leads to settings, and neither counts as another refusal.
     */
    private void handleLocationPermissionResult(SnackbarX snackbar, Activity activity) {
        activity.finish();

        PermissionSettings settings = PermissionSettings.INSTANCE;
        if (settings.checkPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            snackbar.cancel();

            // The queue is tried in order: first a null provider entry, then the network provider;
            // requestLocation polls one entry per attempt.
            LinkedList<String> providers = new LinkedList<>();
            providers.add(null);
            providers.add(LocationManager.NETWORK_PROVIDER);
            requestLocation(providers);

            // Reset only after a fine-location grant, so a later refusal starts counting from 1
            // again.
            deniedPermissionCount.set(0);
        } else if (settings.checkPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // 用户拒绝了精确权限
            snackbar.setCancelActionsVisible(true);
            snackbar.setConfirmActionVisible(true);

            snackbar.setDescriptionText(R.string.wbx_sdk_permission_tips_location_content_crossroad);

            snackbar.setCancelAction(R.string.wbx_sdk_txt_deny,
                    ContextCompat.getColor(getContext(), R.color.wbx_sdk_gray_c),
                    view -> snackbar.cancel());

            // With coarse location granted, asking again cannot upgrade it to fine, so the only
            // forward action offered is the settings screen.
            snackbar.setConfirmAction(R.string.wbx_sdk_txt_go_grant,
                    ContextCompat.getColor(getContext(), R.color.wbx_sdk_colorPrimary),
                    confirmClick -> openSettingsFromRetrySnackbar(snackbar, confirmClick));
        } else {
            // Same thresholds as the refusal handler in requestLocationPermission; both share
            // deniedPermissionCount.
            int newCount = deniedPermissionCount.incrementAndGet();
            @StringRes int confirmLabel;
            @ColorInt int confirmLabelTextColor;
            View.OnClickListener onConfirmClickListener;
            if (newCount > 2) {
                // 用户拒绝超过两次该权限
                snackbar.setCancelActionsVisible(true);
                snackbar.setConfirmActionVisible(true);
                snackbar.setDescriptionText(R.string.wbx_sdk_permission_tips_location_content_crossroad);

                snackbar.setCancelAction(R.string.wbx_sdk_txt_deny,
                        ContextCompat.getColor(getContext(), R.color.wbx_sdk_gray_c),
                        view -> snackbar.cancel());

                confirmLabel = R.string.wbx_sdk_txt_go_grant;
                confirmLabelTextColor =
                        ContextCompat.getColor(getContext(), R.color.wbx_sdk_colorPrimary);
                onConfirmClickListener = confirmLabelClick -> openSettingsFromDenySnackbar(snackbar, confirmLabelClick);
            } else {
                snackbar.setCancelActionsVisible(false);
                snackbar.setConfirmActionVisible(true);

                confirmLabel = R.string.wbx_sdk_txt_fetch_permission;
                confirmLabelTextColor =
                        ContextCompat.getColor(getContext(), R.color.wbx_sdk_colorPrimary);
                onConfirmClickListener = confirmLabelClick -> retryLocationPermission(snackbar, confirmLabelClick);
            }
            snackbar.setConfirmAction(confirmLabel, confirmLabelTextColor,
                    onConfirmClickListener);
        }
    }

    /**
     * Cancels the snackbar before leaving, so returning from settings shows no stale prompt; the
     * next submit checks the permission again.
     */
    private void openSettingsFromSnackbar(SnackbarX snackbar, View confirmClick) {
        snackbar.cancel();
        PermissionSettings.INSTANCE.startSettingsActivity(getContext(), null, null);
    }

    private void retryPermissionFromSnackbar(SnackbarX snackbar, View confirmClick) {
        requestLocationPermission(snackbar);
    }

    private void openSettingsFromGrantSnackbar(SnackbarX snackbar, View confirmClick) {
        snackbar.cancel();
        PermissionSettings.INSTANCE.startSettingsActivity(getContext(), null, null);
    }

    private void openSettingsFromRetrySnackbar(SnackbarX snackbar, View confirmClick) {
        snackbar.cancel();
        PermissionSettings.INSTANCE.startSettingsActivity(getContext(), null, null);
    }

    /**
     * Skips the refusal count and shows the settings prompt at once, with a deny button that only
     * cancels the snackbar.
     */
    private void showLocationPermissionDenied(SnackbarX snackbar, Activity activity, List<PermissionGroup> denyForeverPermissions) {
        activity.finish();

        snackbar.setCancelActionsVisible(true);
        snackbar.setConfirmActionVisible(true);
        snackbar.setDescriptionText(R.string.wbx_sdk_permission_tips_location_content_crossroad);

        snackbar.setCancelAction(R.string.wbx_sdk_txt_deny,
                ContextCompat.getColor(getContext(), R.color.wbx_sdk_gray_c),
                view -> snackbar.cancel());

        snackbar.setConfirmAction(R.string.wbx_sdk_txt_go_grant,
                ContextCompat.getColor(getContext(), R.color.wbx_sdk_colorPrimary),
                confirmClick -> openSettingsFromGrantSnackbar(snackbar, confirmClick));
    }

    private void openSettingsFromDenySnackbar(SnackbarX snackbar, View confirmClick) {
        snackbar.cancel();
        PermissionSettings.INSTANCE.startSettingsActivity(getContext(), null, null);
    }

    private void retryLocationPermission(SnackbarX snackbar, View confirmClick) {
        requestLocationPermission(snackbar);
    }

    /**
     * Tries providers one at a time: polls the head, registers callbacks, then requests updates,
     * binding the location service first if it is not enabled.
     */
    public final void requestLocation(Queue<String> providers) {
        if (providers.isEmpty()) {
            // Also clears any callbacks left from an earlier attempt before telling the user that
            // no provider is available.
            WbxContext.getInstance().setLocationCallbacks(null);
            AndroidX.showToast(getContext(), R.string.wbx_sdk_tip_none_available_location_provider);
            return;
        }

        final String provider = providers.poll();
        // Registered before the request so no early event is lost; every terminal callback clears
        // the registration so only one attempt is active.
        WbxContext.getInstance().setLocationCallbacks(new LocationCallbacks() {
            @Override
            public void onLocationChanged(@NonNull GpsType gpsType, @NonNull Location location) {
                DebugLogUtils.d("WEBOX-DEBUG",
                        String.format("LocationCallbacks#onLocationChanged: GpsType: %s Location: %s",
                                gpsType,
                                location), null);
                // The first fix only ends the attempt; the location itself is logged here and not
                // stored by this class.
                WbxContext.getInstance().setLocationCallbacks(null);
            }

            @Override
            public void onLocationNoAvailableProvider(String message) {
                DebugLogUtils.d("WEBOX-DEBUG", "LocationCallbacks#onLocationNoAvailableProvider", null);
                WbxContext.getInstance().setLocationCallbacks(null);
                AndroidX.showToast(getContext(), R.string.wbx_sdk_tip_none_available_location_service);
            }

            @Override
            public void onLocationNonGrantedPermission() {
                DebugLogUtils.d("WEBOX-DEBUG", "LocationCallbacks#onLocationNonGrantedPermission", null);
                WbxContext.getInstance().setLocationCallbacks(null);
                AndroidX.showToast(getContext(), R.string.wbx_sdk_tip_need_grant_location_permission);
            }

            // Falls back to the next provider while any remain; e.g. with [null, network], an
            // unknown result from the null entry triggers a second call that polls network, and a
            // second unknown result with the queue now empty shows the no-location-info toast.
            @Override
            public void onLocationUnknown(String provider) {
                DebugLogUtils.d("WEBOX-DEBUG", "LocationCallbacks#onLocationUnknown", null);
                if (providers.isEmpty()) {
                    WbxContext.getInstance().setLocationCallbacks(null);
                    AndroidX.showToast(getContext(), R.string.wbx_sdk_tip_none_available_location_info);
                } else {
                    requestLocation(providers);
                }
            }
        });

        LocationServiceConnection locationServiceConnection =
                WbxContext.getInstance().locationServiceConn
                        .get();
        DebugLogUtils.d("WEBOX-DEBUG",
                LogMessage.of("定位服务是否启用: ")
                        .append(locationServiceConnection.isServiceEnable()).toString(), null);
        // When the service is not yet enabled, the request is made from the bind callback so it
        // runs only after binding completes.
        if (locationServiceConnection.isServiceEnable()) {
            DebugLogUtils.d("WEBOX-DEBUG", "开始请求定位", null);
            locationServiceConnection.requestLocationUpdates(provider);
        } else {
            DebugLogUtils.d("WEBOX-DEBUG", "定位服务开始重新绑定", null);
            locationServiceConnection.bind(getContext(), () -> {
                DebugLogUtils.d("WEBOX-DEBUG",
                        LogMessage.of("定位服务绑定成功并请求定位, 服务是否启用:")
                                .append(locationServiceConnection.isServiceEnable()).toString(),
                        null);
                locationServiceConnection.requestLocationUpdates(provider);
            });
        }
    }

}
