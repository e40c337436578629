/*
 * Drives the order-detail and verification part of a funds confirmation screen. Views are bound
 * when the host activity initializes, then filled from the evoke data held by the bundle delegate.
 * Which controls show is switched each time the presenter reports a new pay auth type or payment
 * card. User input goes back to the presenter along two paths: button clicks, which switch the
 * auth mode, submit, or start face verification, and number-keyboard key changes, which build a
 * masked password or clear-text code and post it once six entries are collected. A sensebelt
 * status listener shows a busy state while the face capture component is not idle, and listeners
 * are attached and removed in step with the activity lifecycle.
 */
package com.fenretix.sdk.wepay.features.funds;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.domain.bean.PaymentModel;
import com.fenretix.sdk.wepay.domain.extentions.AmountX;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.widget.EhkPasswordEditText;
import com.fenretix.sdk.wepay.widget.WbxNumberKeyboard;
import com.fenretix.sensebelt.EhkBeltIdsApi;
import com.fenretix.sensebelt.EhkBeltIdsUsageStatus;
import com.fenretix.sensebelt.EhkBeltIdsUsageStatusListener;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Getter;
import com.fenretix.utils.property.Lazy;

import java.util.LinkedList;

public class FundsConfirmationOrderDetailDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements FundsConfirmationOrderDetailDelegate, ViewX.OnClickRestrictedListener, WbxNumberKeyboard.OnPasswordKeyChangeListener, EhkBeltIdsUsageStatusListener {

    @InjectDelegate(value = WbxBizActivityDelegateImpl.class)
    private WbxBizActivityDelegate mWbxBizActivityDelegate;
    @InjectDelegate(value = WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundle;
    @InjectDelegate(value = WbxFailureHandlerActivityDelegateImpl.class)
    private WbxFailureHandlerActivityDelegate mWbxFailureHandlerActivityDelegate;
    @InjectDelegate(value = FundsConfirmationOrderDetailAnimationDelegateImpl.class)
    private FundsConfirmationOrderDetailAnimationDelegate mOrderDetailAnimationDelegate;
    @InjectDelegate(value = FundsConfirmationPaymentMethodListAnimationDelegateImpl.class)
    private FundsConfirmationPaymentMethodListAnimationDelegate mPaymentMethodListAnimationDelegate;
    @InjectDelegate(value = FundsConfirmationFaceVerifyDelegateImpl.class)
    private FundsConfirmationFaceVerifyDelegate mFundsConfirmationFaceVerifyDelegate;

    /**
     * Assigned in onActivityCreated and null before then, which is why onKeyChange and
     * onBeltIdsStartRelease check it before use.
     */
    public Activity hostActivity;
    public FundsConfirmationPresenter presenter;

    /**
     * Both titles are built from the bundle's evoke code only when get() is called, which happens
     * in onActivityInitViewData, so the bundle must already hold the evoke data by then.
     */
    public final Getter<String> paymentTypeText = new Lazy<>(this::buildActionTitle);
    public final Getter<String> paymentMethodTitleText = new Lazy<>(this::buildPaymentMethodTitle);

    public WbxImageLoader imageLoader;

    /**
     * Every view field is bound in onActivityInitView and dereferenced elsewhere without null
     * checks, so that binding must run before any other callback touches them.
     */
    public ViewGroup feeLayout;
    public TextView passwordPaymentHint;
    public TextView feeLabel;
    public TextView subsidyTipsLabel;
    public TextView amountLabel;
    public TextView paymentTypeLabel;
    public TextView paymentMethodTitle;
    public ViewGroup paymentMethodLayout;
    public ViewGroup phoneSmsLayout;
    public TextView paymentMethodLabel;
    public ImageView bankCardIcon;
    public TextView phoneText;
    public EhkPasswordEditText passwordEdit;
    public Button switchPaymentModeButton;
    public WbxNumberKeyboard keyboardView;
    public Button submitButton;
    public ContentLoadingProgressBar portraitCaptureLoadingProgressBar;
    public TextView portraitCaptureErrorTip;

    @Override
    public void onPayAuthTypeChanged(PayAuthTypeBizProxy payWay) {

        // Cash-counter evoke codes use the full confirmation layout, while VALIDATE_PASSWORD and
        // SILENCE_RESCIND use the reduced verify layout. Any other code changes no layout, but the
        // face block below still runs.
        final EvokeCode evokeCode = mWbxBundle.getEvokeCode();
        if (evokeCode.isCashCounterBiz()) {
            onPayVerifyModeChangedAtFundsConfirmation(payWay);
        } else if (evokeCode == EvokeCode.VALIDATE_PASSWORD || evokeCode == EvokeCode.SILENCE_RESCIND) {
            onPayVerifyModeChangedAtVerify(payWay);
        }

        // In face modes the submit button is shown only when the belt component is IDLE or
        // RELEASE_COMPLETE. Otherwise the init tip and spinner take its place, and
        // onBeltIdsStartRelease later swaps them back through resetFaceVerifyViews.
        // visibleOrInvisible keeps each view's layout space, so the screen does not jump.
        if (payWay == PayAuthTypeBizProxy.FORCE_FACE_SCAN
                || payWay == PayAuthTypeBizProxy.FACE_SCAN) {

            final EhkBeltIdsUsageStatus usageStatus = EhkBeltIdsApi.INSTANCE.getUsageStatus();
            final boolean beltIdle = usageStatus == EhkBeltIdsUsageStatus.IDLE || usageStatus == EhkBeltIdsUsageStatus.RELEASE_COMPLETE;

            portraitCaptureErrorTip.setText(R.string.wbx_sdk_portrait_capture_init);

            ViewX.visibleOrInvisible(portraitCaptureErrorTip, !beltIdle);
            ViewX.visibleOrInvisible(portraitCaptureLoadingProgressBar, !beltIdle);
            ViewX.visibleOrInvisible(submitButton, beltIdle);
        }
    }

    @Override
    public void onPaymentMethodChanged(CardBean bankCardBean) {
        final EvokeCode evokeCode = mWbxBundle.getEvokeCode();
        final EvokeData evoke = mWbxBundle.getEvoke();
        // The payment method row is shown only for cash-counter evoke codes, yet its contents are
        // still filled below in every case.
        ViewX.visibleOrGone(paymentMethodLayout, evokeCode.isCashCounterBiz());
        if (bankCardBean != null && bankCardBean.getBankCardType() == CardType.BALANCE) {
            // The balance label reads as the balance string, then the surplus string and the yen
            // amount in parentheses, using the balance value exactly as the payment account data
            // gives it.
            final String balanceValue = evoke.getPlus().getPaymentAccountData().getBalanceValue();
            paymentMethodLabel.setText(new StringBuilder(hostActivity.getString(R.string.wbx_sdk_balance)).append(" (").append(hostActivity.getString(R.string.wbx_sdk_surplus)).append(" ¥").append(balanceValue).append(")"));
            paymentMethodLabel.setTextColor(ContextCompat.getColor(hostActivity, android.R.color.black));
            imageLoader.load(bankCardIcon, bankCardBean.getBankLogoUrl(), R.drawable.wbx_sdk_icon_def_bank_card, R.drawable.wbx_sdk_icon_placeholder_bank_card);
        } else if (bankCardBean != null) {
            // Any card type other than CREDIT_CARD is labelled as a debit card.
            final String bankCardName = bankCardBean.getBankCardType() == CardType.CREDIT_CARD ? hostActivity.getString(R.string.wbx_sdk_credit_card) : hostActivity.getString(R.string.wbx_sdk_debit_card);
            final String bankCardNumberDesc = bankCardBean.getBankCardNumberDesc();
            // Keeps the last four characters only when the description is longer than four; for
            // example, "6222 **** 1234" (14 chars) gives substring(10) = "1234". A description of
            // four or fewer characters yields empty, so the label ends in "()".
            final String bankCardTail = (!TextUtils.isEmpty(bankCardNumberDesc) && bankCardNumberDesc.length() > 4) ? bankCardNumberDesc.substring(bankCardNumberDesc.length() - 4) : StringX.empty();
            paymentMethodLabel.setText(new StringBuilder(bankCardBean.getBankName()).append(bankCardName).append("(").append(bankCardTail).append(")"));
            paymentMethodLabel.setTextColor(ContextCompat.getColor(hostActivity, android.R.color.black));
            imageLoader.load(bankCardIcon, bankCardBean.getBankLogoUrl(), R.drawable.wbx_sdk_icon_def_bank_card, R.drawable.wbx_sdk_icon_placeholder_bank_card);
            // Only the card branch sets the SMS phone line; the balance and null branches leave
            // whatever text it held before.
            phoneText.setText(new StringBuilder().append(hostActivity.getString(R.string.wbx_sdk_sent_mobile_number)).append(':').append(bankCardBean.getPhoneNumber()));
        } else {
            // With no card, the label becomes a blue add-card prompt and the icon is cleared with
            // resource id 0.
            paymentMethodLabel.setTextColor(Color.parseColor("#4B89FF"));
            paymentMethodLabel.setText(R.string.wbx_sdk_add_car);
            bankCardIcon.setImageResource(0);
        }
    }

    @Override
    public void onFixedMode(boolean fixed) {
        // Only true strips the label's compound drawables; false leaves them as they are, and
        // nothing here restores them.
        if (fixed) {
            paymentMethodLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void setFundsConfirmationPresenter(FundsConfirmationPresenter presenter) {
        this.presenter = presenter;
    }

    public void onPayVerifyModeChangedAtVerify(PayAuthTypeBizProxy payWay) {
        // The submit button is posted so adjustSubmitButtonWidth runs after a layout pass, when
        // getMeasuredWidth holds a real value.
        submitButton.setText(R.string.wbx_sdk_confirm2);
        submitButton.post(this::adjustSubmitButtonWidth);

        // These three views are not cached in fields; they are looked up by id on each mode
        // change.
        final View dividerLine01 = hostActivity.findViewById(R.id.dividerLine01);
        final View dividerLine02 = hostActivity.findViewById(R.id.dividerLine02);
        final View faceValidateImageContainerView = hostActivity.findViewById(R.id.faceValidateImage);

        // The verify layout hides every order-detail row, leaving only the auth controls chosen
        // below.
        ViewX.gone(passwordPaymentHint, feeLayout, paymentMethodLayout, dividerLine01, dividerLine02, paymentTypeLabel, amountLabel, phoneSmsLayout, subsidyTipsLabel);

        if (payWay == PayAuthTypeBizProxy.FORCE_FACE_SCAN) {
            ViewX.gone(passwordEdit, switchPaymentModeButton);
            ViewX.visible(submitButton, faceValidateImageContainerView);
        } else if (payWay == PayAuthTypeBizProxy.FACE_SCAN) {

            ViewX.gone(passwordEdit);
            ViewX.visible(submitButton, faceValidateImageContainerView, switchPaymentModeButton);
            switchPaymentModeButton.setText(R.string.wbx_sdk_use_pwd);
        } else if (payWay == PayAuthTypeBizProxy.FORCE_PAY_PASSWORD) {

            ViewX.gone(submitButton, faceValidateImageContainerView, switchPaymentModeButton);
            ViewX.visible(passwordPaymentHint, passwordEdit);

            // The flag value comes from WbxContext rather than being fixed to FLAG_SECURE, so it
            // is whatever the SDK context supplies.
            hostActivity.getWindow().addFlags(WbxContext.getInstance().getFlagSecure());
        } else if (payWay == PayAuthTypeBizProxy.PAY_PASSWORD) {

            ViewX.gone(submitButton, faceValidateImageContainerView);
            ViewX.visible(passwordPaymentHint, passwordEdit, switchPaymentModeButton);

            switchPaymentModeButton.setText(R.string.wbx_sdk_use_face);

            hostActivity.getWindow().addFlags(WbxContext.getInstance().getFlagSecure());
        }
    }

    public void onPayVerifyModeChangedAtFundsConfirmation(PayAuthTypeBizProxy payWay) {

        // Face and captcha modes clear FLAG_SECURE, and password modes add the WbxContext flag.
        // Every branch hides phoneSmsLayout except NEED_KAPTCHA, which shows it for code entry.
        if (payWay == PayAuthTypeBizProxy.FORCE_FACE_SCAN) {

            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

            ViewX.gone(passwordPaymentHint, switchPaymentModeButton, passwordEdit, phoneSmsLayout);
            ViewX.visible(submitButton);

            // Withholding gets the shorter confirm text here, whereas FACE_SCAN below always uses
            // the confirm-payment text.
            submitButton.setText(mWbxBundle.getEvokeCode() == EvokeCode.WITHHOLDING ? R.string.wbx_sdk_confirm2 : R.string.wbx_sdk_confirm_the_payment);
        } else if (payWay == PayAuthTypeBizProxy.FACE_SCAN) {

            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

            ViewX.gone(passwordPaymentHint, passwordEdit, phoneSmsLayout);
            ViewX.visible(switchPaymentModeButton, submitButton);

            switchPaymentModeButton.setText(R.string.wbx_sdk_use_pwd);
            submitButton.setText(R.string.wbx_sdk_confirm_the_payment);
        } else if (payWay == PayAuthTypeBizProxy.FORCE_PAY_PASSWORD) {

            ViewX.gone(switchPaymentModeButton, submitButton, phoneSmsLayout);
            ViewX.visible(passwordPaymentHint, passwordEdit);

            hostActivity.getWindow().addFlags(WbxContext.getInstance().getFlagSecure());
        } else if (payWay == PayAuthTypeBizProxy.PAY_PASSWORD) {

            // This branch does not touch passwordPaymentHint, so the hint keeps the visibility
            // left by the previous mode.
            ViewX.gone(submitButton, phoneSmsLayout);
            ViewX.visible(switchPaymentModeButton, passwordEdit);

            switchPaymentModeButton.setText(R.string.wbx_sdk_use_face);

            hostActivity.getWindow().addFlags(WbxContext.getInstance().getFlagSecure());
        } else if (payWay == PayAuthTypeBizProxy.KAPTCHA_AUTH) {

            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

            ViewX.gone(passwordPaymentHint, passwordEdit, switchPaymentModeButton, phoneSmsLayout);
            ViewX.visible(submitButton);
            submitButton.setText(R.string.wbx_sdk_next);
        } else if (payWay == PayAuthTypeBizProxy.NEED_KAPTCHA) {

            // The password field is reused for the SMS code in TEXT input type, and onKeyChange
            // then sends the typed text in clear rather than the encoded entries.
            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

            ViewX.gone(passwordPaymentHint, submitButton, switchPaymentModeButton, paymentMethodLayout);
            ViewX.visible(passwordEdit, phoneSmsLayout);
            passwordEdit.setPasswordInputType(EhkPasswordEditText.InputType.TEXT);
        }
    }


    @Override
    public void onClickRestricted(View view) {
        // The switch button toggles only between PAY_PASSWORD and FACE_SCAN by asking the
        // presenter to requery cashier info with the other mode. Forced modes and other types make
        // the click do nothing.
        if (switchPaymentModeButton == view) {

            final PayAuthTypeBizProxy payAuthType = presenter.getPayAuthType();
            if (PayAuthTypeBizProxy.PAY_PASSWORD == payAuthType) {

                presenter.postReqQueryCashierInfo(PayAuthTypeBizProxy.FACE_SCAN);
            } else if (PayAuthTypeBizProxy.FACE_SCAN == payAuthType) {

                presenter.postReqQueryCashierInfo(PayAuthTypeBizProxy.PAY_PASSWORD);
            }
        } else if (submitButton == view) {

            // KAPTCHA_AUTH submits without a password. Any other type goes to face verification
            // with 100 passed to the face verify delegate, unless the presenter refuses to
            // continue.
            if (presenter.getPayAuthType() == PayAuthTypeBizProxy.KAPTCHA_AUTH) {
                presenter.postReqFundsConfirmationCompat(null);
            } else {

                if (presenter.isRefuseContinueFundsConfirmation()) {

                    return;
                }

                mFundsConfirmationFaceVerifyDelegate.toSensetimeFaceVerify(100);
            }
        }

    }

    private String buildActionTitle() {
        final EvokeCode evokeCode = mWbxBundle.getEvokeCode();
        // Four evoke codes map to fixed strings, ONLINEPAY and APP_PAY use order text from the
        // current payment data, and any other code gives an empty title.
        if (evokeCode == EvokeCode.RECHARGE) {
            return WbxContext.getString(R.string.wbx_sdk_recharge);
        } else if (evokeCode == EvokeCode.TRANSFER) {
            return WbxContext.getString(R.string.wbx_sdk_transfer);
        } else if (evokeCode == EvokeCode.WITHHOLDING) {
            return WbxContext.getString(R.string.wbx_sdk_withdraw);
        } else if (evokeCode == EvokeCode.REDPACKET) {
            return WbxContext.getString(R.string.wbx_sdk_red_envelopes);
        } else if (evokeCode == EvokeCode.ONLINEPAY) {
            return mWbxBundle.getEvoke().getPlus().getCurrentPaymentData().getProductInfo();
        } else if (evokeCode == EvokeCode.APP_PAY) {
            return mWbxBundle.getEvoke().getPlus().getCurrentPaymentData().getAppPayOrderInfo();
        }
        return StringX.empty();
    }

    private String buildPaymentMethodTitle() {
        // Withholding titles the row as the receiving bank card; every other code uses the generic
        // pay-type title.
        return WbxContext.getString(mWbxBundle.getEvokeCode() == EvokeCode.WITHHOLDING ? R.string.wbx_sdk_receiving_bank_card : R.string.wbx_sdk_pay_type);
    }

    @Override
    public void onKeyChange(@NonNull Editable editable, @NonNull CharSequence rawInputTextByKey, @NonNull CharSequence inputTextByKey, @NonNull LinkedList<String> encodedInputValue) {

        // Key events after the activity is gone or finishing are dropped.
        if (hostActivity == null || hostActivity.isFinishing()) {
            return;
        }
        // When the presenter refuses to continue, the keyboard's cached password input is
        // discarded so partial entries do not survive.
        if (presenter.isRefuseContinueFundsConfirmation()) {

            keyboardView.disposePasswordKeyboardCache();
            return;
        }

        // Edits to the Editable are posted through runOnUiThread because it backs a visible view.
        hostActivity.runOnUiThread(() -> {

            final EvokeCode evokeCode = mWbxBundle.getEvokeCode();

            // The list of encoded entries drives each case. An empty key with an empty list clears
            // the field. An empty key with a non-empty list acts as backspace and removes the last
            // character. A non-empty key is appended only while fewer than seven entries exist.
            if (TextUtils.isEmpty(inputTextByKey) && encodedInputValue.isEmpty()) {
                editable.clear();
            } else if (TextUtils.isEmpty(inputTextByKey) && !encodedInputValue.isEmpty()) {
                final int len = editable.length();
                editable.delete(len - 1, len);
            } else if (!TextUtils.isEmpty(inputTextByKey) && (encodedInputValue.size() < 7)) {

                // Characters are masked with "*" unless the evoke code is cash-counter and the
                // mode is NEED_KAPTCHA, the only case where the raw key is shown.
                final boolean available = evokeCode.isCashCounterBiz();
                final boolean useKaptcha = (presenter.getPayAuthType() == PayAuthTypeBizProxy.NEED_KAPTCHA);

                // Verification codes are shown in clear text, passwords are masked
                editable.append(((!useKaptcha) || !available) ? "*" : rawInputTextByKey);

                // At six entries the list is drained into one string joined by ";". For example,
                // entries a, b, c become "a;b;c". Polling empties the listener's list.
                if (encodedInputValue.size() == 6) {

                    final StringBuilder password = new StringBuilder();
                    while (encodedInputValue.peek() != null) {

                        final String pwdItem = encodedInputValue.poll();
                        password.append(pwdItem);
                        if (encodedInputValue.size() != 0) {
                            password.append(";");
                        }
                    }

                    // In the captcha case the clear code typed into the field is sent; otherwise
                    // the joined encoded string is sent.
                    final String encryptPwd = available && useKaptcha ? editable.toString() : password.toString();
                    // The keyboard is hidden before submitting so no further keys reach this
                    // listener during the request.
                    keyboardView.hideKeyboard();
                    presenter.postReqFundsConfirmationCompat(encryptPwd);
                }
            }
        });
    }

    @Override
    public void onInputForbiddenAttempt() {

    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        hostActivity = activity;

        // A new loader is created for each activity creation and cancelled in onActivityDestroyed.
        imageLoader = new WbxImageLoader(activity);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        ObjectX.safeRun(imageLoader, WbxImageLoader::cancel);
    }

    @Override
    public void onActivityInitView(@NonNull Activity activity) {
        // Every id here must exist in the host layout, since later methods use these fields
        // without null checks.
        passwordPaymentHint = activity.findViewById(R.id.passwordPaymentHint);
        switchPaymentModeButton = activity.findViewById(R.id.switchPaymentModeBtn);
        paymentTypeLabel = activity.findViewById(R.id.paymentTypeLabel);
        amountLabel = activity.findViewById(R.id.amountLabel);
        subsidyTipsLabel = activity.findViewById(R.id.subsidyTipsLabel);
        feeLayout = activity.findViewById(R.id.feeLayout);
        feeLabel = activity.findViewById(R.id.feeLabel);
        paymentMethodLayout = activity.findViewById(R.id.paymentMethodLayout);
        paymentMethodTitle = activity.findViewById(R.id.paymentMethodTitle);
        bankCardIcon = activity.findViewById(R.id.bankCardIcon);
        paymentMethodLabel = activity.findViewById(R.id.paymentMethodLabel);
        phoneSmsLayout = activity.findViewById(R.id.phoneSmsLayout);
        phoneText = activity.findViewById(R.id.phoneTv);
        passwordEdit = activity.findViewById(R.id.passwordEdit);
        keyboardView = activity.findViewById(R.id.keyboardView);
        submitButton = activity.findViewById(R.id.submitBtn);
        portraitCaptureLoadingProgressBar = activity.findViewById(R.id.portraitCaptureLoadingProgressBar);
        portraitCaptureErrorTip = activity.findViewById(R.id.portraitCaptureErrTip);
    }

    @Override
    public void onActivityInitViewData(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        // This is unregistered in onActivityStopped, but only once the activity is finishing or
        // recreated.
        EhkBeltIdsApi.INSTANCE.registerListener(this);

        // Tints the spinner's indeterminate drawable with the SDK accent colour using MULTIPLY.
        portraitCaptureLoadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.wbx_sdk_ea6222), PorterDuff.Mode.MULTIPLY);

        mWbxBizActivityDelegate.setButtonWidgetDecorationByEnable(submitButton, true);

        // The keyboard secret is the current wallet id from KeyStorage, so a wallet must be loaded
        // before this screen initializes.
        keyboardView.setSecret(KeyStorage.getInstance().getWallet().getWalletId());

        final EvokeCode evokeCode = mWbxBundle.getEvokeCode();
        final EvokeData evoke = mWbxBundle.getEvoke();
        // The amount is shown as given, while the fee goes through AmountX.toAmount first.
        amountLabel.setText(new StringBuilder("¥ ").append(evoke.getPlus().getPaymentAccountData().getAmountValue()));
        feeLabel.setText(new StringBuilder("¥ ").append(AmountX.toAmount(evoke.getPlus().getPaymentAccountData().getFeeAmount())));
        subsidyTipsLabel.setText(evoke.getPlus().getCurrentPaymentData().getSubsidyTips());
        paymentTypeLabel.setText(paymentTypeText.get());
        paymentMethodTitle.setText(paymentMethodTitleText.get());
        // The fee row appears only for withholding with a fee that is not exactly 0.00, using a
        // direct double comparison.
        ViewX.visibleOrGone(feeLayout, EvokeCode.WITHHOLDING == evokeCode && evoke.getPlus().getPaymentAccountData().getFeeAmount() != 0.00);
        final PaymentModel paymentModel = evoke.getPlus().getPaymentAccountData().getPaymentModel();
        // Fixed-card and balance payment models drop the label's drawables, the same as
        // onFixedMode(true).
        if (paymentModel == PaymentModel.FIX_CARD || paymentModel == PaymentModel.BALANCE) {
            paymentMethodLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The key listener is attached last, after all labels are filled, and removed in
        // onActivityPaused only when finishing.
        keyboardView.setOnKeyChangeListener(this);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Click handling is attached on resume and removed on pause, so the buttons react only
        // while the activity is resumed.
        ViewX.setOnClickRestrictedListener(this, switchPaymentModeButton, submitButton);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        ViewX.setOnClickRestrictedListener(null, switchPaymentModeButton, submitButton);
        if (activity.isFinishing()) {
            keyboardView.setOnKeyChangeListener(null);
        }
    }

    @Override
    public void disposeKeyboardCache() {
        // Lets callers outside this delegate drop the keyboard's cached input, the same step
        // onKeyChange takes on refusal.
        keyboardView.disposePasswordKeyboardCache();
    }


    @Override
    public void onBeltIdsStartInitialize(EhkBeltIdsUsageStatus usedFor) {
        // nothing to do
    }

    @Override
    public void onBeltIdsStartRelease(EhkBeltIdsUsageStatus usedFor) {

        // Only a RELEASE_COMPLETE event for a live activity in a face mode restores the submit
        // button; every other release event is ignored.
        if (hostActivity == null) {
            return;
        }
        if (hostActivity.isFinishing()) {
            return;
        }

        if (usedFor != EhkBeltIdsUsageStatus.RELEASE_COMPLETE) {
            return;
        }

        if (presenter.getPayAuthType() == PayAuthTypeBizProxy.FACE_SCAN
                || presenter.getPayAuthType() == PayAuthTypeBizProxy.FORCE_FACE_SCAN) {
            // Posted to the UI thread because resetFaceVerifyViews changes view visibility.
            hostActivity.runOnUiThread(this::resetFaceVerifyViews);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // A plain stop that only backgrounds the activity keeps the belt listener registered.
        if (activity.isFinishing() || activity.isChangingConfigurations()) {
            EhkBeltIdsApi.INSTANCE.unregisterListener(this);
        }
    }

    private void resetFaceVerifyViews() {
        // This reverses the busy state set in onPayAuthTypeChanged: the tip and spinner become
        // invisible and submit becomes visible.
        ViewX.visibleOrInvisible(this.portraitCaptureErrorTip, false);
        ViewX.visibleOrInvisible(this.portraitCaptureLoadingProgressBar, false);
        ViewX.visibleOrInvisible(this.submitButton, true);
    }

    private void adjustSubmitButtonWidth() {
        final ViewGroup.LayoutParams layoutParams = submitButton.getLayoutParams();
        // Only a MATCH_PARENT width is narrowed to 55% of the measured width; for example, 1000 px
        // becomes 550. Once set, the width is no longer MATCH_PARENT, so repeated calls leave it
        // unchanged.
        if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.width = (int) (submitButton.getMeasuredWidth() * 0.55f);
            submitButton.setLayoutParams(layoutParams);
        }
    }
}
