/*
 * Dialog-styled payment confirmation screen whose order-detail, payment-method, SMS-captcha,
 * animation and face-verify behaviour is split into mixin delegates. In onCreate the presenter is
 * given to each delegate and each delegate to the presenter before the base class starts creation.
 * Pressing back, unless the base class consumes it, fades the detail area out and opens a leave
 * dialog whose wording depends on the evoke code. Choosing to waive reports a CANCEL callback and
 * closes the screen, while choosing to continue fades the detail back in. Requests for the
 * phone-state permission are debounced through a single delayed runnable.
 */
package com.fenretix.sdk.wepay.features.funds;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.sensetime.WbxFaceAuthResultAnimationDelegateImpl;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.utils.WeboxPermissionUtils;
import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;

@MixinPresenter(FundsConfirmationPresenterImpl.class)
@WbxMixinActivityDelegate(append = true,
    value = {
        /*订单金额，订单信息等详情区域*/
        FundsConfirmationOrderDetailDelegateImpl.class,
        /*支付方式列表区域*/
        FundsConfirmationPaymentMethodListDelegateImpl.class,
        /*短信OBX处理代理*/
        FundsConfirmationOrderDetailSmsCaptchaObxDelegateImpl.class,
        /*详情区域动画切换代理*/
        FundsConfirmationOrderDetailAnimationDelegateImpl.class,
        /*支付方式列表动画切换代理*/
        FundsConfirmationPaymentMethodListAnimationDelegateImpl.class,
        /*人脸核身相关代理*/
        FundsConfirmationFaceVerifyDelegateImpl.class,

        WbxFaceAuthResultAnimationDelegateImpl.class
    }
)
public class FundsConfirmationActivity extends WbxBizDialogBaseAppCompatActivity implements FundsConfirmationView {

  @InjectPresenter
  private FundsConfirmationPresenter mPresenter;

  @InjectDelegate(FundsConfirmationOrderDetailDelegateImpl.class)
  public FundsConfirmationOrderDetailDelegate mOrderDetailDelegate;

  @InjectDelegate(FundsConfirmationPaymentMethodListDelegateImpl.class)
  public FundsConfirmationPaymentMethodListDelegate mPaymentMethodListDelegate;

  @InjectDelegate(FundsConfirmationOrderDetailSmsCaptchaObxDelegateImpl.class)
  public FundsConfirmationOrderDetailSmsCaptchaObxDelegate mOrderDetailSmsCaptchaDelegate;

  @InjectDelegate(FundsConfirmationOrderDetailAnimationDelegateImpl.class)
  public FundsConfirmationOrderDetailAnimationDelegate mOrderDetailAnimationDelegate;

  @InjectDelegate(FundsConfirmationPaymentMethodListAnimationDelegateImpl.class)
  public FundsConfirmationPaymentMethodListAnimationDelegate mPaymentMethodListAnimationDelegate;

  @InjectDelegate(FundsConfirmationFaceVerifyDelegateImpl.class)
  public FundsConfirmationFaceVerifyDelegate mFaceVerifyDelegate;

  @Override
  public int getLayoutResourcesId() {
    return R.layout.wbx_sdk_activity_payment;
  }


  // If the base handling declines the back press, the press is still consumed, and the leave
  // dialog is shown instead of closing the screen directly.
  @Override
  public boolean handleBackPressed() {
    if (super.handleBackPressed()) {
      return true;
    }
    showLeaveDialog();
    return true;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {

    // This cross-wiring runs before super.onCreate so that the presenter and delegates already
    // hold each other's references when the base creation logic runs.
    mOrderDetailDelegate.setFundsConfirmationPresenter(mPresenter);
    mOrderDetailSmsCaptchaDelegate.setFundsConfirmationPresenter(mPresenter);
    mPaymentMethodListDelegate.setFundsConfirmationPresenter(mPresenter);
    mPaymentMethodListAnimationDelegate.setFundsConfirmationPresenter(mPresenter);
    mOrderDetailAnimationDelegate.setFundsConfirmationPresenter(mPresenter);
    mFaceVerifyDelegate.setFundsConfirmationPresenter(mPresenter);


    mPresenter.setFundsConfirmationOrderDetailDelegate(mOrderDetailDelegate);
    mPresenter.setFundsConfirmationOrderDetailSmsCaptchaDelegate(mOrderDetailSmsCaptchaDelegate);
    mPresenter.setFundsConfirmationPaymentMethodListDelegate(mPaymentMethodListDelegate);
    mPresenter.setFundsConfirmationOrderDetailAnimationDelegate(mOrderDetailAnimationDelegate);
    mPresenter.setFundsConfirmationFaceVerifyDelegate(mFaceVerifyDelegate);
    mPresenter.setFundsConfirmationPaymentMethodListAnimationDelegate(
        mPaymentMethodListAnimationDelegate);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onRestart() {
    super.onRestart();

    // Lets the presenter react when the user comes back to this screen from another one.
    mPresenter.onActivityRestarted();
  }

  // A single shared instance is needed so that removeCallbacks can find and cancel a request that
  // is already pending.
  public final Runnable readPhoneStateRunnable = new Runnable() {
    @Override
    public void run() {
      WeboxPermissionUtils.requestReadPhoneState(FundsConfirmationActivity.this, null);
    }
  };

  @Override
  public void postRequestReadPhoneState() {
    // Removing any pending post first debounces the request: three calls within 500 ms produce one
    // permission request, made 500 ms after the last call.
    getWindow().getDecorView().removeCallbacks(readPhoneStateRunnable);
    getWindow().getDecorView().postDelayed(readPhoneStateRunnable, 500L);
  }

  // The listeners map the dialog's confirm action to continuing and its cancel action to waiving;
  // the callback strings passed to them are ignored.
  private void configureLeaveDialog(Alert2ChooseDialog dialog) {
    dialog.setNegativeTextColor(ContextCompat.getColor(this, R.color.wbx_sdk_b3b3b3));
    dialog.setOnConfirmClickListener(FundsConfirmationActivity.this::onContinueConfirmed);
    dialog.setOnCancleClickListener(FundsConfirmationActivity.this::onWaiveConfirmed);
  }

  private void onWaiveConfirmed(String callback) {
    // The host is told the user cancelled before finish, so the result is delivered even though
    // the screen is then torn down.
    getWbxBizActivityDelegate().onCallback(Status.CANCEL,
        getString(R.string.wbx_sdk_biz_callback_result_user_cancelled));
    finish();
  }

  private void onContinueConfirmed(String callback) {

    // This reverses the fade-out started in showLeaveDialog, restoring the detail area when the
    // user stays.
    mOrderDetailAnimationDelegate.startFadeInAnimator(null);

  }

  @Override
  public void showLeaveDialog() {
    // The detail area fades out first so that only the dialog is visible while the user decides.
    mOrderDetailAnimationDelegate.startFadeOutAnimator(true, null);
    String title;
    String continueText;
    // Each evoke code picks matching wording: VALIDATE_PASSWORD uses confirm text, SILENCE_RESCIND
    // activation, WITHHOLDING withdraw, and any other code falls back to payment wording.
    if (getWbxBundle().getEvokeCode() == EvokeCode.VALIDATE_PASSWORD) {
      title = getString(R.string.wbx_sdk_whether_waive_confirm);
      continueText = getString(R.string.wbx_sdk_continue_confirm);
    } else if (getWbxBundle().getEvokeCode() == EvokeCode.SILENCE_RESCIND) {
      title = getString(R.string.wbx_sdk_whether_waive_silent_activation);
      continueText = getString(R.string.wbx_sdk_continue_activation);
    } else if (getWbxBundle().getEvokeCode() == EvokeCode.WITHHOLDING) {
      title = getString(R.string.wbx_sdk_whether_waive_withdraw);
      continueText = getString(R.string.wbx_sdk_continue_withdraw);
    } else {
      title = getString(R.string.wbx_sdk_whether_waive_pay);
      continueText = getString(R.string.wbx_sdk_continue_pay);
    }
    // The arguments are the title, the waive label and the continue label; configureLeaveDialog
    // then attaches the listeners and colours the negative text grey.
    getWbxFailureHandler().postShowAlertDialog(
        title,
        getString(R.string.wbx_sdk_waive),
        continueText,
        this::configureLeaveDialog
    );
  }
}
