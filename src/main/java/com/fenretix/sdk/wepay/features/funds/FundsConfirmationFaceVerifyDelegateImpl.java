/*
 * Drives the face-verification result bottom sheet on the funds confirmation screen as an activity
 * lifecycle delegate. It binds the sheet's views, attaches the click listener only while the
 * activity is resumed, and routes back presses, sheet buttons and capture results. A capture
 * attempt passes through a camera permission request, a token fetch on the presenter and a
 * fade-out of the order detail, and then launches an activity for result with request code 100. A
 * cancelled result raises an attempt counter that throttles new attempts and toggles a
 * frequent-operations tip. The counter is reset when the EhkBeltIdsApi status reaches
 * RELEASE_COMPLETE, and the presenter must be set before any button or result path runs.
 */
package com.fenretix.sdk.wepay.features.funds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.sensetime.WbxFaceAuthResultAnimationDelegate;
import com.fenretix.sdk.wepay.features.sensetime.WbxFaceAuthResultAnimationDelegateImpl;
import com.fenretix.sdk.wepay.features.sensetime.WbxFaceLiveAuthBottomSheetActivity;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.utils.WeboxPermissionUtils;
import com.fenretix.sensebelt.EhkBeltIdsApi;
import com.fenretix.sensebelt.EhkBeltIdsUsageStatus;
import com.fenretix.sensebelt.EhkBeltIdsUsageStatusListener;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Supplier;
import com.fenretix.utils.property.Delegates;

public class FundsConfirmationFaceVerifyDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements FundsConfirmationFaceVerifyDelegate, ViewX.OnClickRestrictedListener, EhkBeltIdsUsageStatusListener {

    /**
     * Set in onActivityCreated and used for launching, toasts and UI-thread posting;
     * onOperationCountChanged does nothing while it is still null.
     */
    public Activity activity;

    /**
     * Set through setFundsConfirmationPresenter; the click, result and sheet paths use it without
     * a null check.
     */
    public FundsConfirmationPresenter presenter;

    public ViewGroup bottomSheetContainer;
    public ImageButton closeButton;
    public TextView paymentModeText;
    public TextView tipText;
    public Button retryButton;
    public TextView portraitErrTipText;

    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundle;
    @InjectDelegate(WbxFailureHandlerActivityDelegateImpl.class)
    private WbxFailureHandlerActivityDelegate mWbxFailureHandler;


    @InjectDelegate(FundsConfirmationOrderDetailAnimationDelegateImpl.class)
    private FundsConfirmationOrderDetailAnimationDelegate mOrderDetailAnimationDelegate;

    @InjectDelegate(WbxFaceAuthResultAnimationDelegateImpl.class)
    private WbxFaceAuthResultAnimationDelegate mFaceResultAnimationDelegate;

    /**
     * Counts capture attempts that returned RESULT_CANCELED for request 100, and is reset to 0 on
     * RELEASE_COMPLETE; onOperationCountChanged is given as its change callback.
     */
    public final Delegates<Integer> operationCount;

    public FundsConfirmationFaceVerifyDelegateImpl() {
        operationCount = new Delegates<>(0, this::onOperationCountChanged);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        this.activity = activity;
    }

    @Override
    public void onActivityInitView(@NonNull Activity activity) {
        super.onActivityInitView(activity);
        bottomSheetContainer = activity.findViewById(R.id.wbx_faceAuthResultBottomSheetContainer);
        // The container is attached to the result animation delegate before the show and hide
        // calls use it.
        mFaceResultAnimationDelegate.attachContainer(bottomSheetContainer);
        closeButton = activity.findViewById(R.id.wbx_sdk_face_auth_icon_payment_mode_close_btn);
        paymentModeText = activity.findViewById(R.id.wbx_sdk_face_auth_icon_payment_mode_tv);
        tipText = activity.findViewById(R.id.wbx_sdk_face_auth_result_tip_tv);
        retryButton = activity.findViewById(R.id.wbx_sdk_face_auth_retry_submit_btn);
        portraitErrTipText = activity.findViewById(R.id.portraitCaptureErrTip);
        // Posting defers the off-screen placement until after layout, because before the first
        // layout pass the measured height is still 0 and the sheet would not start below the
        // window.
        bottomSheetContainer.post(this::showBottomSheetContainer);
    }


    @Override
    public void onActivityInitViewData(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Registers for EhkBeltIdsApi status callbacks, which feed onBeltIdsStartRelease; the
        // matching unregister is in onActivityStopped.
        EhkBeltIdsApi.INSTANCE.registerListener(this);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Clicks are handled only while resumed; onActivityPaused clears the listener with null,
        // so taps during transitions are ignored.
        ViewX.setOnClickRestrictedListener(this, closeButton, paymentModeText, retryButton);
    }

    @Override
    public boolean handleActivityBackPressed(@NonNull Activity activity, Supplier<Boolean> callback) {
        // While the sheet is not in its hidden state, the back press is consumed to hide it and
        // fade the order detail back in; otherwise the adapter decides.
        if (!isHideBottomSheet()) {
            hideFaceVerifyBottomSheet(this::fadeInOrderDetail);
            return true;
        } else {
            return super.handleActivityBackPressed(activity, callback);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        ViewX.setOnClickRestrictedListener(null, closeButton, paymentModeText, retryButton);
    }


    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // The listener is removed only when finishing or recreated, so a stop for backgrounding
        // keeps it registered.
        if (activity.isFinishing() || activity.isChangingConfigurations()) {
            EhkBeltIdsApi.INSTANCE.unregisterListener(this);
        }
    }

    @Override
    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        // An OK result submits the confirmation with an empty string, and any other non-cancel
        // code reopens the sheet with the KEY_REASON extra (null without an intent, which hides
        // the tip). Only RESULT_CANCELED reaches the last two branches.
        if (100 == requestCode && Activity.RESULT_OK == resultCode) {
            presenter.postReqFundsConfirmationCompat("");
        } else if (100 == requestCode && Activity.RESULT_CANCELED != resultCode) {
            showFaceVerifyBottomSheet(null != data ? data.getStringExtra("KEY_REASON") : null);
        } else if (100 == requestCode && isShowBottomSheet()) {
            // A second cancellation takes the counter from 1 to 2, which shows the
            // frequent-operations tip; the sheet that is already showing stays put.
            operationCount.set(operationCount.get() + 1);
            // 在 showBottomSheet 的情况下 不显示 loading
            mWbxFailureHandler.handlerLoading(false);
        } else if (100 == requestCode) {
            // Same count as above, but the sheet is closed and the order detail faded back in,
            // because nothing is left showing.
            operationCount.set(operationCount.get() + 1);
            // 本地未处理则 hide bottomSheet
            mWbxFailureHandler.handlerLoading(false);
            hideFaceVerifyBottomSheet(this::fadeInOrderDetailAfterResult);
        }
    }

    @Override
    public boolean isShowBottomSheet() {
        return mFaceResultAnimationDelegate.isShowBottomSheet();
    }

    @Override
    public boolean isHideBottomSheet() {
        return mFaceResultAnimationDelegate.isHideBottomSheet();
    }

    @Override
    public void showFaceVerifyBottomSheet(@Nullable String reason) {
        showFaceVerifyBottomSheet(reason, ErrorCode.NONE);
    }

    @Override
    public void showFaceVerifyBottomSheet(@Nullable String reason, ErrorCode errorCode) {
        // A null or empty reason hides the tip.
        ViewX.visibleOrInvisible(tipText, !TextUtils.isEmpty(reason));
        tipText.setText(reason);
        // The error code is kept as a tag on the retry button, so onClickRestricted can choose the
        // retry behaviour later.
        retryButton.setTag(R.id.wbx_sdk_tag_face_auth_retry_submit_error_code, errorCode);

        // For EJ0000025 the retry button becomes cancel under FORCE_FACE_SCAN, or becomes a switch
        // to password with the payment-mode toggle hidden; any other code, NONE included, shows
        // the retry label.
        if (ErrorCode.EJ0000025 == errorCode && PayAuthTypeBizProxy.FORCE_FACE_SCAN == presenter.getPayAuthType()) {
            retryButton.setText(R.string.wbx_sdk_cancel);
        } else if (ErrorCode.EJ0000025 == errorCode) {
            ViewX.invisible(paymentModeText);
            retryButton.setText(R.string.wbx_sdk_use_pwd);
        } else {
            retryButton.setText(R.string.wbx_sdk_retry_hint);
        }

        mFaceResultAnimationDelegate.showFaceVerifyBottomSheet(null);
    }

    @Override
    public void hideFaceVerifyBottomSheet(Blocker callback) {
        mFaceResultAnimationDelegate.hideFaceVerifyBottomSheet(callback);
    }

    @Override
    public void onClickRestricted(View v) {
        if (closeButton == v) {
            hideFaceVerifyBottomSheet(this::fadeInOrderDetailAfterRetry);
        } else if (paymentModeText == v) {
            // The toggle asks the presenter for cashier info under the opposite auth type, and the
            // callback hides the sheet and then applies the type it receives. Forced types do
            // nothing here, and onPayAuthType keeps the toggle invisible for them.
            PayAuthTypeBizProxy payAuthType = presenter.getPayAuthType();
            if (PayAuthTypeBizProxy.PAY_PASSWORD == payAuthType) {
                presenter.postReqQueryCashierInfo(PayAuthTypeBizProxy.FACE_SCAN, this::hideBottomSheetAndSetAuthType);
            } else if (PayAuthTypeBizProxy.FACE_SCAN == payAuthType) {
                presenter.postReqQueryCashierInfo(PayAuthTypeBizProxy.PAY_PASSWORD, this::hideBottomSheetThenApplyAuthType);
            }
        } else if (retryButton == v && ErrorCode.EJ0000025 == retryButton.getTag(R.id.wbx_sdk_tag_face_auth_retry_submit_error_code)) {
            // For EJ0000025 under FORCE_FACE_SCAN the button only closes the sheet; for other
            // types it switches to password through the cashier query.
            if (PayAuthTypeBizProxy.FORCE_FACE_SCAN == presenter.getPayAuthType()) {
                hideFaceVerifyBottomSheet(this::fadeInOrderDetailAfterCancel);
            } else {
                presenter.postReqQueryCashierInfo(PayAuthTypeBizProxy.PAY_PASSWORD, this::hideBottomSheetAndApplyAuthType);
            }
        } else if (retryButton == v) {
            // A plain retry hides the sheet with no follow-up and starts a new attempt at once;
            // the launch itself waits on the permission and token steps.
            hideFaceVerifyBottomSheet(() -> {
            });
            toSensetimeFaceVerify(100);
        }
    }

    @Override
    public void onPayAuthType(PayAuthTypeBizProxy payAuthType) {
        // The toggle offers face when paying by password and password when scanning a face; forced
        // and unknown types hide it.
        if (PayAuthTypeBizProxy.PAY_PASSWORD == payAuthType) {
            ViewX.visible(paymentModeText);
            paymentModeText.setText(R.string.wbx_sdk_use_face);
        } else if (PayAuthTypeBizProxy.FORCE_PAY_PASSWORD == payAuthType) {
            ViewX.invisible(paymentModeText);
        } else if (PayAuthTypeBizProxy.FACE_SCAN == payAuthType) {
            ViewX.visible(paymentModeText);
            paymentModeText.setText(R.string.wbx_sdk_use_pwd);
        } else if (PayAuthTypeBizProxy.FORCE_FACE_SCAN == payAuthType) {
            ViewX.invisible(paymentModeText);
        } else {
            ViewX.invisible(paymentModeText);
        }
    }

    @Override
    public void setFundsConfirmationPresenter(FundsConfirmationPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 跳转 {@link WbxFaceLiveAuthBottomSheetActivity} 活体认证，需前置检测相机权限
     */
    @Override
    public void toSensetimeFaceVerify(int requestCode) {
        // A new attempt is refused only when more than one cancel is counted and EhkBeltIdsApi is
        // neither IDLE nor RELEASE_COMPLETE. For example, a count of 2 with the release still
        // running shows the toast, while a count of 2 at IDLE proceeds.
        if (operationCount.get() > 1 &&
                (EhkBeltIdsApi.INSTANCE.getUsageStatus() != EhkBeltIdsUsageStatus.IDLE && EhkBeltIdsApi.INSTANCE.getUsageStatus() != EhkBeltIdsUsageStatus.RELEASE_COMPLETE)) {
            AndroidX.showToast(activity, R.string.wbx_sdk_operations_frequent, 1);
        } else {
            // The permission callback continues into the token fetch and launch only when the
            // permission is granted.
            WeboxPermissionUtils.requestCameraByPortraitCapture(activity, granted -> fetchLiveAuthTokenThenStart(requestCode, granted));
        }
    }

    @Override
    public void onBeltIdsStartInitialize(EhkBeltIdsUsageStatus ehkBeltIdsUsageStatus) {
    }

    @Override
    public void onBeltIdsStartRelease(EhkBeltIdsUsageStatus ehkBeltIdsUsageStatus) {
        // Only RELEASE_COMPLETE resets the counter, and the reset to 0 also hides the tip through
        // onOperationCountChanged.
        if (EhkBeltIdsUsageStatus.RELEASE_COMPLETE == ehkBeltIdsUsageStatus) {
            operationCount.set(0);
        }
    }

    /**
     * 在开始动画前 把 bottomSheetContainer.y 初始化窗口外
     */
    private void showBottomSheetContainer() {
        // Shifting the sheet down by its own height puts it just below its resting place, ready
        // for the slide-in.
        bottomSheetContainer.setTranslationY(bottomSheetContainer.getMeasuredHeight());
        bottomSheetContainer.setVisibility(View.VISIBLE);
    }

    /**
     * All four fade callbacks run the same fade-in with no listener; they differ only in which
     * path passes them.
     */
    private void fadeInOrderDetail() {
        mOrderDetailAnimationDelegate.startFadeInAnimator(null);
    }

    private void fadeInOrderDetailAfterResult() {
        mOrderDetailAnimationDelegate.startFadeInAnimator(null);
    }

    private void fadeInOrderDetailAfterCancel() {
        mOrderDetailAnimationDelegate.startFadeInAnimator(null);
    }

    private void fadeInOrderDetailAfterRetry() {
        mOrderDetailAnimationDelegate.startFadeInAnimator(null);
    }

    private void fadeOutAndStartLiveAuth(int requestCode, String token) {
        // Passing true hides the content layout before the fade starts, and the launch waits for
        // onAnimationEnd so the order detail is gone first.
        mOrderDetailAnimationDelegate.startFadeOutAnimator(true, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The sheet height is the display height minus the status bar and the app bar
                // dimension, for example 2400 − 80 − 168 = 2152 px, truncated to int.
                double liveAuthHeight = AndroidX.getDisplaySize(activity).getHeight()
                        - AndroidX.getStatusBarHeight(activity)
                        - activity.getResources().getDimension(R.dimen.wbx_dimen_app_bar_height);
                WbxFaceLiveAuthBottomSheetActivity.toHereForResult(activity, token, (int) liveAuthHeight, requestCode, false, true);
            }
        });
    }

    /**
     * Each of these hide-then-apply helpers sets the auth type and fades the order detail in, but
     * only after the sheet has finished hiding.
     */
    private void hideBottomSheetAndSetAuthType(PayAuthTypeBizProxy payAuthType) {
        hideFaceVerifyBottomSheet(() -> {
            presenter.setPayAuthType(payAuthType);
            mOrderDetailAnimationDelegate.startFadeInAnimator(null);
        });
    }

    private void applyPayAuthType(PayAuthTypeBizProxy payAuthType) {
        presenter.setPayAuthType(payAuthType);
        mOrderDetailAnimationDelegate.startFadeInAnimator(null);
    }

    private void hideBottomSheetAndApplyAuthType(PayAuthTypeBizProxy payAuthType) {
        hideFaceVerifyBottomSheet(() -> applyPayAuthType(payAuthType));
    }

    private void applyPayAuthTypeOnResume(PayAuthTypeBizProxy payAuthType) {
        presenter.setPayAuthType(payAuthType);
        mOrderDetailAnimationDelegate.startFadeInAnimator(null);
    }

    private void hideBottomSheetThenApplyAuthType(PayAuthTypeBizProxy payAuthType) {
        hideFaceVerifyBottomSheet(() -> applyPayAuthTypeOnResume(payAuthType));
    }

    /**
     * A denied permission ends the attempt quietly, with no message.
     */
    private void fetchLiveAuthTokenThenStart(int requestCode, boolean granted) {
        if (!granted) {
            return;
        }
        presenter.fetchDazzlingColorLiveAuthToken(token -> fadeOutAndStartLiveAuth(requestCode, token));
    }

    private void showOperationsFrequentTip(Integer operationCount) {
        // The tip text is always the same; only its visibility follows the count, shown above 1.
        portraitErrTipText.setText(R.string.wbx_sdk_portrait_capture_operations_frequent);
        ViewX.visibleOrInvisible(portraitErrTipText, operationCount > 1);
    }

    /**
     * No UI work happens without a live activity, and runOnUiThread keeps the view update on the
     * UI thread from whichever thread changed the counter.
     */
    private void onOperationCountChanged(Integer oldValue, Integer newValue) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> showOperationsFrequentTip(newValue));
    }
}
