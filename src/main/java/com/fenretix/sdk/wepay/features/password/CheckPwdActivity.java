/*
 * Shows the payment-password entry screen, titled by the check type in the current evoke data, and
 * passes each completed password to CheckPwdPresenter together with a callback that wipes the
 * input. The input callback is live only between onResume and onPause, and leaving with back moves
 * the business controller to the previous business.
 */
package com.fenretix.sdk.wepay.features.password;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.widget.FenretixPasswordInputView;

@MixinPresenter(CheckPwdPresenter.class)
public class CheckPwdActivity extends WbxBizBaseAppCompatActivity implements AbstractWbxMixinDelegateViewApi, FenretixPasswordInputView.OnGeneratePasswordCallback {

    @InjectPresenter
    private CheckPwdPresenterApi mCheckPwdPresenterApi;
    public FenretixPasswordInputView passwordInputView;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_check_pwd;
    }

    @Override
    public void onInitView() {
        super.onInitView();

        passwordInputView = findViewById(R.id.webox_checkPwd_pwd_input);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag value from WbxContext is added once the activity is created, so this
        // password screen uses the configured secure-window setting.
        getWindow().addFlags(WbxContext.getInstance().getFlagSecure());
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);

        CheckPasswordType checkPwdType = getWbxBundle().getEvoke().getCheckPwdType();

        // Binding or unbinding a card gets the verify-password title; every other type, UNKNOWN
        // included, gets the identity-authentication title.
        String tvTitleString = getString(checkPwdType == CheckPasswordType.BIND_BANK_CARD ||
                checkPwdType == CheckPasswordType.UNBIND_BANK_CARD ?
                R.string.wbx_sdk_title_verify_password : R.string.wbx_sdk_title_identity_authentication);
        getWbxSupportBar().getLabelTextView().setText(tvTitleString);

        passwordInputView.setWalletId(KeyStorage.getInstance().getWallet().getWalletId());

        String prompt;
        // For a known type the prompt is the password hint, a comma, then the verify-identity
        // hint; UNKNOWN shows only the password hint.
        if (checkPwdType != CheckPasswordType.UNKNOWN) {
            prompt = getString(R.string.wbx_sdk_hint_please_enter_payment_password) + ","
                    + getString(R.string.wbx_sdk_hint_verify_your_identity);
        } else {
            prompt = getString(R.string.wbx_sdk_hint_please_enter_payment_password);
        }

        passwordInputView.setTitleText(checkPwdType.getDesc());
        passwordInputView.setMessageText(prompt);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so no password is submitted while the
        // screen is in the background.
        passwordInputView.setOnGeneratePasswordCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        passwordInputView.setOnGeneratePasswordCallback(null);
    }

    /**
     * The presenter runs this after every check, whether it passes or fails, so the entered
     * password does not stay in the field or the keyboard cache.
     */
    private void clearPassword() {
        passwordInputView.setPassword("");
        passwordInputView.disposePasswordKeyboardCache();
    }

    @Override
    public void onInputForbiddenAttempt() {
    }

    @Override
    public void onGenerate(@NonNull View view, @NonNull String password) {
        mCheckPwdPresenterApi.onHttpCheckTradePassword(password, this::clearPassword);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // prevBusiness runs only after the default back handling has been done.
        getWbxController().prevBusiness();
    }
}
