/*
 * Runs the ID-card check screen for recovering a payment password. Each edit to the ID field goes
 * through the text watcher, which enables or disables the verify button and passes the text to the
 * injected presenter. Tapping verify asks that presenter to authenticate, and it calls back
 * onEffectErrorTipIdentificationNumber when the input is rejected. The watcher and click listener
 * are attached only between onResume and onPause, so edits and taps while paused never reach the
 * presenter.
 */
package com.fenretix.sdk.wepay.features.password;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.function.TextWatcherAdapter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.widget.ClearEditTextView;
import com.fenretix.sdk.wepay.widget.FormatNumberByIdentificationNumber;
import com.fenretix.utils.effects.EffectUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;

/**
 * 找回/忘记支付密码-身份证验证页面
 */

@MixinPresenter(RetrievePayPwdPresenterImpl.class)
public class RetrievePayPwdActivity extends WbxBizBaseAppCompatActivity implements RetrievePayPwdView, ViewX.OnClickRestrictedListener {
    /**
     * Assigned in onInitView and null before it, so every later lifecycle step depends on
     * onInitView having run first.
     */
    public ClearEditTextView identificationInput;
    public Button verifyButton;
    @InjectPresenter
    private RetrievePayPwdPresenter mRetrievePayPwdPresenter;
    /**
     * After each edit, enables the button only when the field holds text, then forwards the raw
     * Editable so the presenter's stored ID number always matches the field.
     */
    public final TextWatcherAdapter identificationWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable textValue) {
            getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(verifyButton, !TextUtils.isEmpty(identificationInput.getText()));
            presenterOf(RetrievePayPwdActivity.this).setIdentificationNumber(textValue);
        }
    };

    /**
     * Static accessor that lets the anonymous watcher reach the injected presenter field through
     * the outer instance.
     */
    public static RetrievePayPwdPresenter presenterOf(RetrievePayPwdActivity activity) {
        return activity.mRetrievePayPwdPresenter;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the controller is asked to remove the linked queue
        // entries for this page's evoke code and then continue with the next business, so leaving
        // this page is passed on to the flow.
        getWbxController().removeLeftLinkedQueueWithBusiness(getWbxBundle().getEvokeCode()).nextBusiness();
    }

    /**
     * 验证按钮点击事件
     */
    @Override
    public void onClickRestricted(View view) {
        // When the support bar does not allow business access, the tap is dropped and no request
        // is started.
        if (!getWbxSupportBar().isAllowBizAccessing()) {
            return;
        }
        mRetrievePayPwdPresenter.onHttpAuthID();
    }

    /**
     * 异常错误提示动画
     */
    @Override
    public void onEffectErrorTipIdentificationNumber() {
        // Called by the presenter when the ID number is empty or too short.
        EffectUtils.startBorderErrorTip(identificationInput, 0, 350);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        identificationInput = findViewById(R.id.webox_edit_find_password);
        verifyButton = findViewById(R.id.webox_btn_verify);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_retrieve_payment_password);
        // setFilters replaces any filters already on the field, so this formatter is the only
        // input filter left on it.
        identificationInput.setFilters(new InputFilter[]{new FormatNumberByIdentificationNumber(identificationInput)});
        // Sets the button's first state here, because the watcher is attached later in onResume
        // and would not run for the initial text.
        getWbxBizActivityDelegate().setButtonWidgetDecorationByEnable(verifyButton, !TextUtils.isEmpty(identificationInput.getText()));
        AndroidX.runOnUiThread(this::focusIdentificationInput, true);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_find_password;
    }

    /**
     * 输入框获取焦点
     */
    private void focusIdentificationInput() {
        identificationInput.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches both listeners while paused. onResume attaches them again, so the pair must
        // stay balanced to avoid registering the watcher twice.
        ViewX.setOnClickRestrictedListener(null, verifyButton);
        identificationInput.removeTextChangedListener(identificationWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, verifyButton);
        identificationInput.addTextChangedListener(identificationWatcher);
    }

    public static final int NO_FLAG = 0;
}
