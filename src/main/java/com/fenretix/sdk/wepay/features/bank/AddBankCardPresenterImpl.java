/*
 * Drives the add-bank-card form. It decides whether credit cards are allowed, fetches the bank
 * list, looks up a typed card number, and submits the card number and phone number to bind the
 * card. The view pushes its input through setAddBankCardNumber and setAddBankPhoneNumber, which
 * fill the two public fields that onHttpSubmitBindCardData validates and sends.
 * handleBindCardResult reads those same fields again when it writes the bind data. Replies arrive
 * through getWePayApi() callbacks, and a completed bind rewrites the evoke data in
 * bundleDelegateForwarder and moves the business controller on, either to SMS checking or to the
 * next business.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.BankCardInfoResultBean;
import com.fenretix.sdk.wepay.domain.bean.BindCardBean;
import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.NoneCardNumberBankListBean;
import com.fenretix.sdk.wepay.domain.req.BindCardSubmitReq;
import com.fenretix.sdk.wepay.domain.req.ListBankRequestReq;
import com.fenretix.sdk.wepay.domain.req.QueryBankCardRequestReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.BindCardStatus;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.CurrentPaymentData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sdk.wepay.utils.PhoneUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;

public class AddBankCardPresenterImpl extends AbstractWbxMixinDelegatePresenter<AddBankCardView> implements AddBankCardPresenter {
    /**
     * Card number with spaces stripped, or null when the input was empty. It is checked at submit
     * and copied into the payment data after a completed bind.
     */
    public String bankCardNumber;
    /**
     * Phone number with spaces stripped, or null when empty. It is stored as bindCardPhone after a
     * bind even when the request sent null in its place.
     */
    public String phoneNumber;

    /**
     * 原始业务为自有付款码、App支付、卡列表，或正在找回支付密码时，允许信用卡
     */
    @Override
    public boolean allowCredit() {
        // Compares the origin evoke code rather than the current one, so the business that started
        // the chain decides, while the password type is taken from the current evoke.
        boolean isNormalPayment = bundleDelegateForwarder.getOriginEvokeCode() == EvokeCode.ACCESS_OWN_PAYCODE
                || bundleDelegateForwarder.getOriginEvokeCode() == EvokeCode.APP_PAY
                || bundleDelegateForwarder.getOriginEvokeCode() == EvokeCode.ACCESS_CARDlIST;
        boolean isForgetPayment = bundleDelegateForwarder.getEvoke().getCheckPwdType() == CheckPasswordType.FORGET_PAYMENT_PASSWORD;
        return isNormalPayment || isForgetPayment;
    }

    /**
     * 获取默认电话号码
     */
    @Override
    public String getDefaultPhoneNumber() {
        String mobileDesc = bundleDelegateForwarder.getEvoke().getPlus().getUserBO().getMobileDesc();
        return PhoneUtils.fixMaskPhoneNumber(mobileDesc);
    }

    @Override
    public void onHttpListBanks(Consumer<NoneCardNumberBankListBean> onSuccess,
                                Blocker onError) {
        // The bank list request carries the result of allowCredit(), the same flag that
        // onHttpSubmitBindCardData later sends with the bind request.
        boolean allowCredit = allowCredit();
        handlerLoading(true);
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备查询可展示银行列表");
        getWePayApi().listBanks(
                new ListBankRequestReq(allowCredit),
                (bean) -> handleBankListResult(onError, onSuccess, bean),
                (f) -> handleBankListFailure(onError, f)
        );
    }

    @Override
    public void onHttpQueryBankCard(String bankCardNumber,
                                    Consumer<BankCardInfoResultBean> onSuccess,
                                    Consumer<Failure> onFailure
    ) {
        // This lookup shows no loading indicator. The second argument of QueryBankCardRequestReq
        // is true only when the current password type is BIND_BANK_CARD.
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备查询银行卡信息");
        getWePayApi().queryBankCard(
                new QueryBankCardRequestReq(
                        bankCardNumber,
                        bundleDelegateForwarder.getEvoke().getCheckPwdType() == CheckPasswordType.BIND_BANK_CARD
                ),
                (bean) -> handleQueryBankCardResult(onSuccess, bean),
                (f) -> handleQueryBankCardFailure(onFailure, f)
        );

    }

    @Override
    public void onHttpSubmitBindCardData() {
        // Checks run in this order: card number, then phone, then phone format. Each failed check
        // shows a toast, marks the matching field and returns before loading starts or any request
        // is sent.
        if (TextUtils.isEmpty(bankCardNumber)) {
            AndroidX.showToast(getContext(), getContext().getString(R.string.wbx_sdk_hint_input_card_name));
            viewApi.onEffectErrorTipAddBankCardNumber();
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            AndroidX.showToast(getContext(), getContext().getString(R.string.wbx_sdk_hint_input_phone));
            viewApi.onEffectErrorTipAddBankPhoneNumber();
            return;
        }
        CurrentPaymentData currentPaymentData = bundleDelegateForwarder.getEvoke().getPlus().getCurrentPaymentData();
        // Format is checked only when the user has not kept the default phone number, and only by
        // first character and length. For example, "13800001111" passes, while "23800001111"
        // (wrong first digit) and "1380000111" (10 characters) fail.
        if (!currentPaymentData.isDefaultPhoneNumber() && (!phoneNumber.startsWith("1") || phoneNumber.length() != 11)) {
            AndroidX.showToast(getContext(), getContext().getString(R.string.wbx_sdk_fail_username_input));
            viewApi.onEffectErrorTipAddBankPhoneNumber();
            return;
        }
        handlerLoading(true);
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起添加银行卡请求");
        boolean allowCredit = allowCredit();
        // When the default phone number is kept, null is sent in place of the phone. A fresh
        // request id comes from KeyStorage.getRandomRequestId on each submit.
        BindCardSubmitReq req = new BindCardSubmitReq(
                !currentPaymentData.isDefaultPhoneNumber() ? phoneNumber : null,
                bankCardNumber,
                KeyStorage.getRandomRequestId(),
                KeyStorage.getInstance().getDeviceNumber(),
                allowCredit
        );
        // The allowCredit value computed above is captured here and later stored under the
        // "allowCredit" key of the current payment data.
        getWePayApi().bindCardSubmit(
                req,
                (bean) -> handleBindCardResult(allowCredit, bean),
                (f) -> handleAddBankCardFailure(f)
        );
    }

    private void handleAddBankCardFailure(Failure f) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "添加银行卡请求失败", null, null, MapX.toMap(new Pair[]{new Pair("cause", f.getCause())}));
        handleFailure(f);
    }

    @Override
    public void setAddBankCardNumber(CharSequence charSequence) {
        // Only plain spaces are removed, so "6222 0000 1111" becomes "622200001111". An empty or
        // null input stores null, which onHttpSubmitBindCardData then rejects.
        this.bankCardNumber = TextUtils.isEmpty(charSequence) ? null : charSequence.toString().replaceAll("[ ]", "");
    }

    @Override
    public void setAddBankPhoneNumber(CharSequence charSequence) {
        this.phoneNumber = TextUtils.isEmpty(charSequence) ? null : charSequence.toString().replaceAll("[ ]", "");
    }

    /**
     * After the shared failure handling, onError lets the caller react. It is skipped when null.
     */
    private void handleBankListFailure(Blocker onError, Failure f) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(),
                "查询可展示银行列表请求失败",
                null,
                null,
                MapX.toMap(new Pair[]{new Pair("cause", f.getCause())})
        );
        handleFailure(f);
        if (onError != null) {
            onError.block();
        }
    }

    private void handleBankListResult(Blocker onError, Consumer<NoneCardNumberBankListBean> onSuccess, NoneCardNumberBankListBean bean) {
        handlerLoading(false);

        // A SUCCESS status with an empty bank list counts as an error: the cause is toasted only
        // when non-empty, and onError is called.
        if (NetworkApiStatus.SUCCESS == bean.getStatus() && !bean.getBanks().isEmpty()) {
            if (onSuccess != null) {
                onSuccess.accept(bean);
            }
            return;
        }

        if (!TextUtils.isEmpty(bean.getCause())) {
            AndroidX.showToast(getContext(), bean.getCause());
        }
        onError.block();
    }

    /**
     * onSuccess receives the bean whatever its status; a non-SUCCESS reply only adds a toast
     * first. The caller must therefore check the status itself.
     */
    private void handleQueryBankCardResult(Consumer<BankCardInfoResultBean> onSuccess, BankCardInfoResultBean bean) {
        if (bean.getStatus() != NetworkApiStatus.SUCCESS) {
            AndroidX.showToast(getContext(), bean.getCause());
        }

        if (onSuccess != null) {
            onSuccess.accept(bean);
        }
    }

    private void handleQueryBankCardFailure(Consumer<Failure> onFailure, Failure f) {
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "查询银行卡信息求失败", null, null, MapX.toMap(new Pair[]{new Pair("cause", f.getCause())}));
        handleFailure(f);
        if (onFailure != null) {
            onFailure.accept(f);
        }

    }


    /**
     * Has three outcomes: a completed bind either redirects or goes on to SMS checking; code
     * EJ0000518 has a password-recovery shortcut; anything else shows an alert with the reply's
     * cause.
     */
    private void handleBindCardResult(boolean needCvv, BindCardBean bean) {
        handlerLoading(false);
        // A SUCCESS status alone is not enough; bindStatus must also report completed, or the
        // reply falls to the error branches.
        if (bean.getStatus() == NetworkApiStatus.SUCCESS && bean.getBindStatus().isCompleted()) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "添加银行卡请求成功");
            /*
             * needRedirect == true 时跳转 webview 页面
             */
            if ("true".equalsIgnoreCase(bean.getNeedRedirect())) {
                Navigation.toWbxWebActivity(
                        (Activity) getContext(),
                        null,
                        bean.getBindCardRedirectUrl(),
                        Integer.valueOf(100),
                        new Intent()
                                .putExtra("com.fenretix.sdk.wepay.domain.bean.BindCardBean", (Parcelable) bean)
                );
                return;
            }

            /*
             * 否则更新绑卡数据，进入短信验证
             */
            DebugLogUtils.i("卡类型${it.cardType}");
            // Builds a new EvokePlusData by copying the current one with changed fields.
            // bindCardCvv is true only for CREDIT_CARD, the status is UNBIND, and the card number
            // and phone come from this presenter's fields.
            EvokePlusData plus = bundleDelegateForwarder.getEvoke().getPlus()
                    .copy(MapX.toMap(new Pair[]{
                            new Pair("currentPaymentData", bundleDelegateForwarder.getEvoke().getPlus().getCurrentPaymentData()
                                    .copy(MapX.toMap(new Pair[]{
                                            new Pair("bindCardId", bean.getBindCardId()),
                                            new Pair("bindCardBankNumber", this.bankCardNumber),
                                            new Pair("bindCardCvv", bean.getCardType() == CardType.CREDIT_CARD),
                                            new Pair("allowCredit", needCvv),
                                            new Pair("bindCardPhone", this.phoneNumber),
                                            new Pair("bindCardStatus", BindCardStatus.UNBIND)
                                    })))
                    }));
            // The evoke is replaced as a whole, with the new plus data and the kaptchaId from the
            // reply. This must happen before the controller moves on, so that the SMS step reads
            // the updated data.
            bundleDelegateForwarder.updateBranchEvokeData(
                    bundleDelegateForwarder.getEvoke()
                            .copy(MapX.toMap(new Pair[]{
                                    new Pair("plus", plus),
                                    new Pair("kaptchaId", bean.getKaptchaId())
                            }))
            );
            // Drops NONE_NUMBER_ADD_BANK_CARD from the chain first, so that continuing goes
            // straight to CHECK_SMS.
            controllerDelegateForwarder.removeBusiness(EvokeCode.NONE_NUMBER_ADD_BANK_CARD).nextBusiness(EvokeCode.CHECK_SMS);
        } else if (ErrorCode.EJ0000518 == bean.getCode()) {
            UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "添加银行卡请求失败", null, null, MapX.toMap(new Pair[]{new Pair("code", ErrorCode.EJ0000518.name()), new Pair("cause", bean.getCause())}));
            /*
             * 找回支付密码时，以已绑定状态更新绑卡数据并进入下一业务
             */
            if (bundleDelegateForwarder.getEvoke().getCheckPwdType() == CheckPasswordType.FORGET_PAYMENT_PASSWORD) {
                UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备提交找回密码业务");
                // Unlike the completed-bind branch, this copy writes no card number, no
                // allowCredit and no kaptchaId, and marks the card BIND, so the SMS step is
                // skipped in favour of nextBusiness().
                EvokePlusData plus = bundleDelegateForwarder.getEvoke().getPlus()
                        .copy(MapX.toMap(new Pair[]{
                                new Pair("currentPaymentData", bundleDelegateForwarder.getEvoke().getPlus()
                                        .getCurrentPaymentData()
                                        .copy(MapX.toMap(new Pair[]{
                                                new Pair("bindCardId", bean.getBindCardId()),
                                                new Pair("bindCardCvv", bean.getCardType() == CardType.CREDIT_CARD),
                                                new Pair("bindCardPhone", this.phoneNumber),
                                                new Pair("bindCardStatus", BindCardStatus.BIND)
                                        }))
                                )
                        }));
                this.bundleDelegateForwarder.updateBranchEvokeData(this.bundleDelegateForwarder.getEvoke().copy(MapX.toMap(new Pair[]{new Pair("plus", plus)})));
                controllerDelegateForwarder.nextBusiness();
                return;
            }
            // EJ0000518 outside password recovery is shown like any other error.
            postShowAlertDialog(bean.getCause(), R.string.wbx_sdk_sure);
        } else {
            postShowAlertDialog(bean.getCause(), R.string.wbx_sdk_sure);
        }
    }
}
