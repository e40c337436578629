/*
 * Runs the screen that verifies the phone number bound to a payment card. It shows that number,
 * collects an SMS code and, when the current payment data needs CVV, a card validity date and a
 * security code. Text watchers pass each input to the auth presenter and recheck whether the next
 * button is enabled. Button clicks call the presenter with either a new-card-bind request or an
 * already-bound-card request, chosen from the evoke's check-password type and bind status.
 * Watchers and the click listener are attached in onResume and removed in onPause, and countdown
 * updates reach the fetch button through onRefreshSmsCodeCoolTime.
 */
package com.fenretix.sdk.wepay.features.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenter;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenterApi;
import com.fenretix.sdk.wepay.kernel.biz.bo.BindCardStatus;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.function.TextWatcherAdapter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.widget.ClearEditTextView;
import com.fenretix.sdk.wepay.widget.FormatDateByCreditCard;
import com.fenretix.sdk.wepay.widget.FormatNumberByPhoneNumber;
import com.fenretix.sdk.wepay.widget.TipDialog;
import com.fenretix.utils.effects.EffectUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Consumer;

import java.util.Locale;

/**
 * Two presenters are combined here: one serves the SMS and submit requests, the other owns the SMS
 * code cool-down timer that is read through mSmsAuthCodeCoolTimePresenterApi.
 */
@MixinPresenter({AuthPhoneNumberPresenterImpl.class, SmsAuthCodeCoolTimePresenter.class})
public class AuthPhoneNumberActivity extends WbxBizBaseAppCompatActivity implements AuthPhoneNumberView, ViewX.OnClickRestrictedListener {

    @InjectPresenter
    private AuthPhoneNumberPresenter mAuthPhoneNumberPresenter;
    @InjectPresenter
    private SmsAuthCodeCoolTimePresenterApi mSmsAuthCodeCoolTimePresenterApi;

    public TextView phoneNumberText;
    public ClearEditTextView smsCodeInput;
    public ClearEditTextView validityInput;
    public ClearEditTextView securityCodeInput;

    public RelativeLayout validityLayout;
    public RelativeLayout securityCodeLayout;
    public Button fetchSmsCodeButton;
    public Button nextButton;
    public ImageView validityTipIcon;
    public ImageView securityCodeTipIcon;

    // Each edit first rechecks the next button and then hands the live Editable to the presenter;
    // this watcher is registered only between onResume and onPause.
    public final TextWatcherAdapter smsCodeWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            checkSubmitBtnEnableState();
            mAuthPhoneNumberPresenter.setSmsCode(s);
        }
    };

    public final TextWatcherAdapter validityWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            checkSubmitBtnEnableState();
            mAuthPhoneNumberPresenter.setCreditCardEffectiveDate(s);
        }
    };


    public final TextWatcherAdapter securityCodeWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            checkSubmitBtnEnableState();
            mAuthPhoneNumberPresenter.setCreditCardSecurityCode(s);
        }
    };

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_authentication_phone;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getWbxController().prevBusiness();
    }

    @Override
    public void onClickRestricted(View v) {

        // Every click is ignored while the support bar does not allow business access.
        if (!getWbxSupportBar().isAllowBizAccessing()) {
            return;
        }

        if (v == fetchSmsCodeButton) {

            BindCardStatus bindCardStatus = getWbxBundle().getEvoke().getPlus().getCurrentPaymentData().getBindCardStatus();
            CheckPasswordType checkPasswordType = getWbxBundle().getEvoke().getCheckPwdType();

            // The new-card path is taken for BIND_BANK_CARD, or for FORGET_PAYMENT_PASSWORD when
            // the card is UNBIND; any other case asks for a code for the already bound card. The
            // same condition appears again for the next button and in onInitViewData, so the three
            // must be changed together.
            if (checkPasswordType == CheckPasswordType.BIND_BANK_CARD || (checkPasswordType == CheckPasswordType.FORGET_PAYMENT_PASSWORD && bindCardStatus == BindCardStatus.UNBIND)) {
                mAuthPhoneNumberPresenter.onHttpFetchSmsCodeForNewBankCardBind();
            } else {
                mAuthPhoneNumberPresenter.onHttpFetchSmsCodeForAlreadyBoundBankCard();
            }

        } else if (v == nextButton) {

            EvokeData evokeData = getWbxBundle().getEvoke();
            CheckPasswordType type = evokeData.getCheckPwdType();

            BindCardStatus bindCardStatus =
                    evokeData.getPlus().getCurrentPaymentData().getBindCardStatus();

            // The conditions are checked in order, so a FORGET_PAYMENT_PASSWORD flow with an
            // UNBIND card submits as a new bind and never reaches the already-bound branch below.
            if (type == CheckPasswordType.BIND_BANK_CARD || (type == CheckPasswordType.FORGET_PAYMENT_PASSWORD && bindCardStatus == BindCardStatus.UNBIND)) {
                mAuthPhoneNumberPresenter.onHttpSubmitNewBankCardBind();
            } else if (type == CheckPasswordType.FORGET_PAYMENT_PASSWORD) {
                mAuthPhoneNumberPresenter.onHttpSubmitAlreadyBoundBankCard();
            } else {
                // For any other check-password type nothing is submitted; a long toast names the
                // unsupported type through its description.
                AndroidX.showToast(this, String.format(Locale.CHINA, "身份认证不支持%s", type.getDesc()), Toast.LENGTH_LONG);
            }

        } else if (v == validityTipIcon) {

            // The tip dialog's submit button is styled as enabled through enableWidgetDecoration.
            new TipDialog.Builder(this)
                    .setTitleLabel(R.string.wbx_sdk_validity_statement)
                    .setContentLabel(R.string.wbx_sdk_validity_statement_tip)
                    .setTipDrawable(R.drawable.wbx_sdk_bg_dialog_period_of_validity_tip)
                    .setCustomSubmitButton((Consumer<TextView>) this::enableWidgetDecoration)
                    .build().show();

        } else if (v == securityCodeTipIcon) {

            new TipDialog.Builder(this)
                    .setTitleLabel(R.string.wbx_sdk_safety_code_description)
                    .setContentLabel(R.string.wbx_sdk_safety_code_description_tip)
                    .setTipDrawable(R.drawable.wbx_sdk_bg_dialog_security_code_tip)
                    .setCustomSubmitButton((Consumer<TextView>) this::enableButtonWidget)
                    .build().show();

        }
    }

    /**
     * 效果错误的提示
     * 获取验证码区域
     */
    @Override
    public void onEffectErrorTipRequestSmsCode() {

        // Each of the four error tips calls the same border effect with the same arguments and
        // differs only in the target view.
        EffectUtils.startBorderErrorTip(fetchSmsCodeButton, 0, 350);

    }

    /**
     * 效果错误的提示
     * 安全码区域
     */
    @Override
    public void onEffectErrorTipSecurityCode() {
        EffectUtils.startBorderErrorTip(securityCodeInput, 0, 350);
    }

    /**
     * 效果错误的提示
     * 短信验证码区域
     */
    @Override
    public void onEffectErrorTipSmsCode() {
        EffectUtils.startBorderErrorTip(smsCodeInput, 0, 350);
    }

    /**
     * 效果错误的提示
     * 信用卡年月区域
     */
    @Override
    public void onEffectErrorTipYYMM() {
        EffectUtils.startBorderErrorTip(validityInput, 0, 350);
    }

    // The view fields stay null until this runs, and the watchers, click handler and focus helper
    // all dereference them.
    @Override
    public void onInitView() {
        super.onInitView();
        phoneNumberText = findViewById(R.id.wbx_tv_mobile);
        validityLayout = findViewById(R.id.layout_period_of_validity);
        securityCodeLayout = findViewById(R.id.layout_security_code);

        smsCodeInput = findViewById(R.id.webox_edit_authentication_msg);
        validityInput = findViewById(R.id.webox_edit_authentication_period_of_validity);
        securityCodeInput = findViewById(R.id.webox_edit_authentication_security_code);
        fetchSmsCodeButton = findViewById(R.id.webox_btn_fetch_sms_code);
        nextButton = findViewById(R.id.webox_btn_authentication_next);
        validityTipIcon = findViewById(R.id.ic_period_of_validity_tip);
        securityCodeTipIcon = findViewById(R.id.ic_security_code_tip);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);

        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_verify_phone_number);

        EvokeData evokeData = getWbxBundle().getEvoke();

        String phoneNumber = evokeData.getPlus().getCurrentPaymentData().getBindCardPhone();

        // TextView applies its input filters inside setText, so the filter is set before the text
        // so that the number is formatted as it is shown.
        phoneNumberText.setFilters(new InputFilter[]{new FormatNumberByPhoneNumber(phoneNumberText)});

        if (evokeData.getPlus().getCurrentPaymentData().isDefaultPhoneNumber()) {
            phoneNumberText.setText(phoneNumber);
        } else if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 4) {
            phoneNumberText.setText(phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(phoneNumber.length() - 4));
        }

        CheckPasswordType type = evokeData.getCheckPwdType();
        boolean resumePage = true;

        // New-card flows throw away any running timer and start a fresh cool-down. Setting
        // resumePage to false then skips the resume branch below.
        if (type == CheckPasswordType.BIND_BANK_CARD
                || (type == CheckPasswordType.FORGET_PAYMENT_PASSWORD && evokeData.getPlus().getCurrentPaymentData().getBindCardStatus() == BindCardStatus.UNBIND)) {
            mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
            mAuthPhoneNumberPresenter.startSmsCodeCoolTimer();
            resumePage = false;
        }

        if (resumePage) {
            // In other flows the countdown restarts only if the cooler is still counting, so a
            // cool-down begun earlier keeps going instead of being reset.
            if (mSmsAuthCodeCoolTimePresenterApi.isCooling()) {
                mAuthPhoneNumberPresenter.startSmsCodeCoolTimer();
            }
        }

        boolean haveBankCardCvv = evokeData.getPlus().getCurrentPaymentData().isBindCardCvv();

        // The validity and security code rows are shown only when CVV is required, and the date
        // filter is attached only then.
        if (haveBankCardCvv) {
            ViewX.visible(validityLayout, securityCodeLayout);
            validityInput.setFilters(new InputFilter[]{new FormatDateByCreditCard(validityInput)});
        } else {
            ViewX.gone(validityLayout, securityCodeLayout);
        }

        // The button state is set once here because the watchers are not attached until onResume.
        checkSubmitBtnEnableState();

        // Focus goes to the validity field when the CVV rows are visible and to the SMS code field
        // otherwise.
        AndroidX.runOnUiThread(() -> focusInputField(evokeData), true);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The watchers are detached while paused, so presenter updates and button checks stop
        // until onResume attaches them again.
        smsCodeInput.removeTextChangedListener(smsCodeWatcher);
        validityInput.removeTextChangedListener(validityWatcher);
        securityCodeInput.removeTextChangedListener(securityCodeWatcher);
        ViewX.setOnClickRestrictedListener(null, fetchSmsCodeButton, nextButton, validityTipIcon, securityCodeTipIcon);
    }

    @Override
    public void onRefreshSmsCodeCoolTime(boolean isFinish, int cool) {
        // The update touches the fetch button, so it is posted to the UI thread.
        AndroidX.runOnUiThread(() -> updateSmsCodeCoolTime(isFinish, cool));
    }

    @Override
    public void onResume() {
        super.onResume();
        smsCodeInput.addTextChangedListener(smsCodeWatcher);
        validityInput.addTextChangedListener(validityWatcher);
        securityCodeInput.addTextChangedListener(securityCodeWatcher);
        ViewX.setOnClickRestrictedListener(this, fetchSmsCodeButton, nextButton, validityTipIcon, securityCodeTipIcon);
    }

    // is60sCoolTime receives the callback's isFinish. The button is enabled and shows the resend
    // label when the cool-down has finished or time is negative. Otherwise it stays disabled with
    // a count, so time 42 shows "42s".
    private void updateSmsCodeCoolTime(boolean is60sCoolTime, int time) {

        fetchSmsCodeButton.setEnabled(is60sCoolTime || time < 0);

        if (is60sCoolTime || time < 0) {
            fetchSmsCodeButton.setText(R.string.wbx_sdk_send_kaptcha_again);
        } else {
            fetchSmsCodeButton.setText(String.format(Locale.CHINA, "%ds", time));
        }

    }

    @Override
    public void checkSubmitBtnEnableState() {

        // Despite its name, enable is true when the card needs CVV, which means the two extra
        // fields also have to be valid.
        boolean enable = getWbxBundle().getEvoke().getPlus().getCurrentPaymentData().isBindCardCvv();

        boolean isSmsCode = !TextUtils.isEmpty(smsCodeInput.getText());

        if (enable) {

            CharSequence validity = validityInput.getText();
            CharSequence securityCode = securityCodeInput.getText();

            // Only length is checked here: validity needs at least 5 characters and the security
            // code at least 3. With CVV required, a filled SMS code and a 4-character validity,
            // the button stays disabled.
            boolean isValidity = !TextUtils.isEmpty(validity) && validity.length() >= 5;
            boolean isSecurityCode = !TextUtils.isEmpty(securityCode) && securityCode.length() >= 3;

            getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(nextButton, isSmsCode && isValidity && isSecurityCode);

        } else {
            getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(nextButton, isSmsCode);
        }

    }

    // This and enableWidgetDecoration do the same thing; each styles a tip dialog's submit button
    // as enabled.
    private void enableButtonWidget(TextView v) {
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(v, true);
    }

    private void enableWidgetDecoration(TextView v) {
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(v, true);
    }

    private void focusInputField(EvokeData evokeData) {

        // This reads the same CVV flag that decided, in onInitViewData, whether the validity row
        // is shown.
        boolean cvv = evokeData.getPlus().getCurrentPaymentData().isBindCardCvv();

        if (cvv) {
            validityInput.requestFocus();
        } else {
            smsCodeInput.requestFocus();
        }
    }


}
