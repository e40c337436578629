/*
 * Drives the identity-verification screen: the user types an ID number and an SMS code, asks for
 * the code, then presses install to start verification or certificate installation. Text watchers,
 * registered in onResume and removed in onPause, push each edit into the authentication presenter
 * and refresh the install button's enabled look. The send button starts the cool-down timer and
 * the SMS request. The install button asks for the phone-state permission, waits 350 ms, asks for
 * a device nickname and then calls the presenter's onHttpInstallCert. The presenter calls back
 * into this activity for error border effects, countdown refreshes and the install-success dialog,
 * whose confirm routes the flow by certificate status.
 */
package com.fenretix.sdk.wepay.features.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenter;
import com.fenretix.sdk.wepay.features.SmsAuthCodeCoolTimePresenterApi;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.bo.CertStatus;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.UserData;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.function.TextWatcherAdapter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.utils.PhoneUtils;
import com.fenretix.sdk.wepay.utils.WeboxPermissionUtils;
import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.widget.ClearEditTextView;
import com.fenretix.sdk.wepay.widget.FormatNumberByIdentificationNumber;
import com.fenretix.sdk.wepay.widget.FormatNumberByPhoneNumber;
import com.fenretix.utils.effects.EffectUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;

import java.util.Locale;

/**
 * @desction 实名认证
 */
@MixinPresenter(value = {AuthenticationPresenter.class, SmsAuthCodeCoolTimePresenter.class})
public class AuthenticationActivity extends WbxBizBaseAppCompatActivity implements AuthenticationApi, ViewX.OnClickRestrictedListener {

    /** 身份证号输入框 */
    public ClearEditTextView idNumberEdit;
    /** 验证码输入框 - 短信验证码 */
    public ClearEditTextView smsCodeEdit;
    /** 实名用户的手机号码 */
    public TextView mobileText;
    /** 发送短信按钮 */
    public Button sendSmsButton;
    /** 安装证书按钮 */
    public Button installButton;
    // Countdowns are started through the authentication presenter so that its ticks reach
    // onRefreshSmsCodeCoolTime, while the cool-time presenter is queried directly for isCooling
    // and disposeTimer.
    @InjectPresenter
    private AuthenticationPresenterApi mAuthenticationPresenterApi;
    @InjectPresenter
    private SmsAuthCodeCoolTimePresenterApi mSmsAuthCodeCoolTimePresenterApi;
    /** 当身份编号输入变化时 */
    public final TextWatcherAdapter idNumberWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            // The presenter keeps only the latest text and strips spaces from it, so it always
            // validates what is currently in the field.
            getAuthPresenter().setIdentificationNumber(s);
            checkSubmitBtnEnableState();
        }
    };
    /** 当短信验证码输入改变时 */
    public final TextWatcherAdapter smsCodeWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            getAuthPresenter().setSmsCaptchaCode(s);
            checkSubmitBtnEnableState();
        }
    };

    private AuthenticationPresenterApi getAuthPresenter() {
        return mAuthenticationPresenterApi;
    }

    private void focusIdNumberEdit() {
        idNumberEdit.requestFocus();
    }

    // Enabled only when both fields are non-empty; for example, an ID filled with an empty code
    // gives a disabled look. The presenter still re-checks both values before any request.
    public final void checkSubmitBtnEnableState() {
        Editable idNumberEditText = idNumberEdit.getText();
        Editable kaptchaEditText = smsCodeEdit.getText();
        boolean isEnable = !TextUtils.isEmpty(idNumberEditText) && !TextUtils.isEmpty(kaptchaEditText);
        boolean enable = isEnable;
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(installButton, enable);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_authentication;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back is handled after the default behaviour: when verification is the requested item
        // itself, the caller gets FAIL and the controller is disposed; otherwise the flow returns
        // to the previous business step.
        if (getWbxBundle().isAuthItem()) {
            /* 用户主动关闭流程的回调 */
            getWbxBizActivityDelegate().onCallback(Status.FAIL, getString(R.string.wbx_sdk_biz_user_canceled_authentication_hint));
            getWbxController().disposeBusinessController();
        } else {
            getWbxController().prevBusiness();
        }
    }

    @Override
    public void onClickRestricted(View v) {
        // Clicks are dropped while the support bar does not allow access.
        if(!getWbxSupportBar().isAllowBizAccessing()) {
            return;
        }
        if (v == sendSmsButton) {
            // 点击获取验证码时 开始计时
            mAuthenticationPresenterApi.startSmsCodeCoolTimer();
            mAuthenticationPresenterApi.onHttpFetchSmsCode();
        } else if (v == installButton) {
            // The permission result handed to delayRequestNickname is not inspected.
            WeboxPermissionUtils.requestReadPhoneState(this, this::delayRequestNickname);
        }
    }

    @Override
    public void onEffectBorderTipFetchSmsCodeButton() {
        EffectUtils.startBorderErrorTip(sendSmsButton, 0, 350);
    }

    @Override
    public void onEffectBorderTipSmsCaptchaEdit() {
        EffectUtils.startBorderErrorTip(smsCodeEdit, 0, 350);
    }

    @Override
    public void onEffectBorderTipStartIdNumberEdit() {
        EffectUtils.startBorderErrorTip(idNumberEdit, 0, 350);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        idNumberEdit = findViewById(R.id.webox_edit_authentication_num);
        smsCodeEdit = findViewById(R.id.webox_edit_authentication_msgCode);
        mobileText = findViewById(R.id.mobile);
        sendSmsButton = findViewById(R.id.webox_btn_authentication_send);
        installButton = findViewById(R.id.webox_btn_authentication_install);

        // Both fields are empty at this point, so the install button starts in its disabled look.
        checkSubmitBtnEnableState();
    }

    @Override
    public void onInitViewData(Bundle bundleExtras) {
        super.onInitViewData(bundleExtras);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_page_label_for_authentication);
        mobileText.setFilters(new InputFilter[]{new FormatNumberByPhoneNumber(mobileText)});
        idNumberEdit.setFilters(new InputFilter[]{new FormatNumberByIdentificationNumber(idNumberEdit)});
        sendSmsButton.setText(R.string.wbx_sdk_fetch_sms_code);
        EvokeData evokeData = getWbxBundle().getEvoke();
        UserData user = evokeData.getPlus().getUserBO();
        mobileText.setText(PhoneUtils.fixMaskPhoneNumber(user.getMobileDesc()));
        // The hint is assembled from resource strings around the user's real name taken from the
        // evoke data.
        String hint = getString(R.string.wbx_sdk_enter_hint) + user.getRealName() + getString(R.string.wbx_sdk_of_hint) + getString(R.string.wbx_sdk_id_number_hint);
        this.idNumberEdit.setHint(hint);
        /* 实名认证安装证书 */
        if (evokeData.getCertStatus() == CertStatus.INSTALL) {
            mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
            mAuthenticationPresenterApi.startSmsCodeCoolTimer();
        } else if (mSmsAuthCodeCoolTimePresenterApi.isCooling()) {
            mAuthenticationPresenterApi.startSmsCodeCoolTimer();
        }
        // Focus is requested through runOnUiThread rather than inline.
        AndroidX.runOnUiThread(this::focusIdNumberEdit, true);
    }

    @Override
    public void onInstallCertSuccessfulDialog() {
        // Skips the dialog when the activity is already finishing, so no dialog is attached to a
        // closing window.
        if (!this.isFinishing()) {
            Alert2ChooseDialog dialog = new Alert2ChooseDialog();
            dialog.showMessage(this, getString(R.string.wbx_sdk_biz_cert_installed_successfully_hint), "", getString(R.string.wbx_sdk_sure));
            /* 证书安装成功提示框 - 点击确定后继续流程 */
            dialog.setOnConfirmClickListener(this::onCertResult);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Mirrors onInitViewData's timer handling for a reused activity, and for INSTALL also
        // clears any stale SMS code.
        if (getWbxBundle().getEvoke().getCertStatus() == CertStatus.INSTALL) {
            // 当前证书安装时
            mSmsAuthCodeCoolTimePresenterApi.disposeTimer();
            mAuthenticationPresenterApi.startSmsCodeCoolTimer();
            ObjectX.safeRun(smsCodeEdit.getText(), Editable::clear);
        } else {
            if (mSmsAuthCodeCoolTimePresenterApi.isCooling()) {
                mAuthenticationPresenterApi.startSmsCodeCoolTimer();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume: while paused, no edits or clicks reach the presenter, and resuming
        // re-adds the same watcher instances.
        idNumberEdit.removeTextChangedListener(idNumberWatcher);
        smsCodeEdit.removeTextChangedListener(smsCodeWatcher);
        ViewX.setOnClickRestrictedListener(null, sendSmsButton, installButton);
    }

    @Override
    public void onRefreshSmsCodeCoolTime(final boolean enable, final int tick) {
        // Ticks may arrive off the main thread, so the button update is posted to the UI thread.
        AndroidX.runOnUiThread(() -> updateSendButton(enable, tick));
    }

    @Override
    public void onResume() {
        super.onResume();
        idNumberEdit.addTextChangedListener(idNumberWatcher);
        smsCodeEdit.addTextChangedListener(smsCodeWatcher);
        ViewX.setOnClickRestrictedListener(this, sendSmsButton, installButton);
    }

    /** 实名认证完安装证书需要设备昵称 */
    private void requestNicknameThenInstall() {
        WeboxPermissionUtils.requestDeviceNickname(this, this::requestInstallCert);
    }

    private void delayRequestNickname(boolean result) {
        // The nickname request is posted to the decor view with a 350 ms delay.
        getWindow().getDecorView().postDelayed(this::requestNicknameThenInstall, 350);
    }

    private void onCertResult(String value) {
        // INSTALL advances to the next business step and then disposes the controller; UPDATE
        // returns to the previous step, passing false, and closes this screen; any other status
        // does nothing.
        if (getWbxBundle().getEvoke().getCertStatus() == CertStatus.INSTALL) {
            getWbxController().nextBusiness();
            // 证书安装成功后停止所有操作
            getWbxController().disposeBusinessController();
        } else if (getWbxBundle().getEvoke().getCertStatus() == CertStatus.UPDATE) {
            getWbxController().prevBusiness(false);
            finish();
        }
    }

    private void requestInstallCert(boolean nickname) {
        mAuthenticationPresenterApi.onHttpInstallCert();
    }

    private void updateSendButton(boolean isEnable, int tick) {
        // A negative tick is the reset signal the presenter sends after a failed SMS request. For
        // example, (false, 42) gives a disabled button reading "42s", and (true, 0) or (false, -1)
        // gives an enabled "send again" label.
        sendSmsButton.setEnabled(isEnable || tick < 0);
        if (isEnable || tick < 0) {
            sendSmsButton.setText(R.string.wbx_sdk_send_kaptcha_again);
        } else {
            sendSmsButton.setText(String.format(Locale.CHINA, "%ds", tick));
        }
    }
}
