/*
 * Watches two sources for an SMS verification code while the payment asks for one. The first is
 * incoming SMS through SmsObserveHelper, which is started only after the receive-SMS permission is
 * granted. The second is the clipboard, which is listened to between activity start and stop. Both
 * sources feed onSmsResult, which shows a small popup carrying the code above the password field.
 * Tapping the popup writes the code into that field and submits it through the presenter. The
 * presenter must be set before any code arrives, and the auth type is checked both when the popup
 * is shown and when it is tapped.
 */
package com.fenretix.sdk.wepay.features.funds;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenretix.sdk.sms.OnSmsObserveListener;
import com.fenretix.sdk.sms.SmsObserveHelper;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.utils.WeboxPermissionUtils;
import com.fenretix.sdk.wepay.widget.EhkPasswordEditText;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Blocker;

/**
 * Acts as an activity delegate, as the SMS observer's callback and as the clipboard listener at
 * once, so every code path ends in the same onSmsResult.
 */
public class FundsConfirmationOrderDetailSmsCaptchaObxDelegateImpl extends WbxActivityLifecycleDelegateAdapter
        implements FundsConfirmationOrderDetailSmsCaptchaObxDelegate, OnSmsObserveListener,
        ClipboardManager.OnPrimaryClipChangedListener {
    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundle;
    public EhkPasswordEditText passwordEdit;
    public SmsObserveHelper smsObserveHelper;
    @Nullable
    public ClipboardManager clipboardManager;
    @Nullable
    public SmsTipPopWindow smsTipPopWindow;
    public FundsConfirmationPresenter presenter;
    public Activity activity;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        this.activity = activity;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The null check makes each start register exactly one clipboard listener. Because stop
        // clears the field, an activity that is restarted registers again.
        if (this.clipboardManager == null) {
            this.clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            this.clipboardManager.addPrimaryClipChangedListener(this);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (this.clipboardManager != null) {
            this.clipboardManager.removePrimaryClipChangedListener(this);
            this.clipboardManager = null;
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // The popup is anchored to this activity's password field, so it is dismissed before the
        // activity goes away.
        ObjectX.safeRun(this.smsTipPopWindow, SmsTipPopWindow::dismiss);
        this.smsTipPopWindow = null;
    }

    @Override
    public void onActivityInitView(@NonNull Activity activity) {
        this.passwordEdit = activity.findViewById(R.id.passwordEdit);
    }

    @Override
    public void onActivityInitViewData(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onPayAuthTypeChanged(PayAuthTypeBizProxy type) {
        // Face-scan and password modes need no SMS code, so any running observer is disposed and
        // no new one is started.
        if (type == PayAuthTypeBizProxy.FORCE_FACE_SCAN ||
                type == PayAuthTypeBizProxy.FACE_SCAN ||
                type == PayAuthTypeBizProxy.FORCE_PAY_PASSWORD ||
                type == PayAuthTypeBizProxy.PAY_PASSWORD) {
            ObjectX.safeRun(this.smsObserveHelper, SmsObserveHelper::dispose);
            return;
        }
        if (type == PayAuthTypeBizProxy.KAPTCHA_AUTH) {
            // The old observer is disposed before a new one may be created, so entering captcha
            // auth twice leaves at most one. When sensitive permissions are disabled globally,
            // only the clipboard path can catch a code.
            ObjectX.safeRun(this.smsObserveHelper, SmsObserveHelper::dispose);
            if (!WbxSdkConstants.GlobalConfig.isDisableSensitivePermissions()) {
                // 打开权限,动态申请短信权限
                WeboxPermissionUtils.requestReceiveSMS(this.activity, granted -> startSmsObserve(granted));
            }
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clipData = ObjectX.<ClipboardManager, ClipData>safeRun(this.clipboardManager, ClipboardManager::getPrimaryClip);
        if (clipData != null) {
            // Only the first clip item is read. matcherBody pulls a code out of its text, and an
            // empty match means the clip held no code and is ignored.
            final String match = SmsObserveHelper.matcherBody(StringX.orEmpty(clipData.getItemAt(0).getText()));
            if (!TextUtils.isEmpty(match)) {
                onSmsResult(match);
            }
        }
    }

    @Override
    public void onSmsResult(CharSequence smsCode) {
        // The field keeps the last popup even after it was tapped and dismissed. The same code is
        // therefore dropped whether it comes twice from one source or once each from SMS and
        // clipboard.
        if (this.smsTipPopWindow != null && this.smsTipPopWindow.equalsSmsCode(smsCode)) {
            return;
        }
        // The popup touches views, so it is built through runOnUiThread whatever thread delivered
        // the code.
        this.activity.runOnUiThread(() -> showSmsTipPopWindow(smsCode));
    }

    @Override
    public void setFundsConfirmationPresenter(FundsConfirmationPresenter presenter) {
        this.presenter = presenter;
    }

    private void postFundsConfirmation(CharSequence smsCode) {
        if (this.presenter.getPayAuthType() != PayAuthTypeBizProxy.NEED_KAPTCHA) {
            return;
        }
        this.passwordEdit.setText(null);
        this.passwordEdit.setText(smsCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // clearPrimaryClip exists only from API 28, so on older devices the copied code stays
            // on the clipboard after submission.
            ObjectX.safeRun(this.clipboardManager, ClipboardManager::clearPrimaryClip);
        }
        // A null or empty code is sent as an empty string.
        this.presenter.postReqFundsConfirmationCompat(!TextUtils.isEmpty(smsCode) ? smsCode.toString() : "");
    }

    private void showSmsTipPopWindow(CharSequence smsCode) {
        // Any earlier popup is dismissed first, so at most one is on screen, even when the auth
        // type check below stops a new one from being shown.
        ObjectX.safeRun(this.smsTipPopWindow, SmsTipPopWindow::dismiss);
        if (this.presenter.getPayAuthType() != PayAuthTypeBizProxy.NEED_KAPTCHA) {
            return;
        }
        SmsTipPopWindow smsTipPopWindow = this.smsTipPopWindow = new SmsTipPopWindow(this.activity, smsCode, () -> postFundsConfirmation(smsCode));
        // The offsets put the popup over the right part of the field and above it. For a field
        // 1000 px wide and 100 px tall, x is 700 and y is -180.
        smsTipPopWindow.showAsDropDown(passwordEdit, (int) (passwordEdit.getMeasuredWidth() * 0.7), -(int) (passwordEdit.getMeasuredHeight() * 1.8), Gravity.TOP);
    }

    private void startSmsObserve(boolean permissionSuccessOrOnly) {
        // Without the permission no observer is created, but the clipboard path still delivers
        // codes.
        if (!permissionSuccessOrOnly) {
            return;
        }
        this.smsObserveHelper = new SmsObserveHelper(this.activity, this);
    }

    /**
     * Shows one code; a single tap runs the callback and closes the popup.
     */
    public static final class SmsTipPopWindow extends PopupWindow implements ViewX.OnClickRestrictedListener {
        public final CharSequence smsCode;
        public final Blocker onTipClickCallback;

        public SmsTipPopWindow(Context context, CharSequence smsCode, Blocker onTipClickCallback) {
            super(context);
            this.smsCode = smsCode;
            this.onTipClickCallback = onTipClickCallback;
            final View contentView = LayoutInflater.from(context).inflate(R.layout.wbx_sdk_popup_sms_tip, null);
            setContentView(contentView);
            setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            final TextView tv = contentView.findViewById(R.id.smsCodeTv);
            tv.setText(smsCode);

            ViewX.setOnClickRestrictedListener(this, getContentView());
        }

        public boolean equalsSmsCode(CharSequence smsCode) {
            // An empty stored code never matches, so it never suppresses a new popup. The
            // comparison is by characters, whatever CharSequence type is passed.
            return !TextUtils.isEmpty(this.smsCode) && this.smsCode.toString().contentEquals(smsCode);
        }

        @Override
        public void onClickRestricted(View v) {
            // The listener is removed before the callback runs, so a second tap cannot submit the
            // code twice.
            ViewX.setOnClickRestrictedListener(null, getContentView());
            // 执行验证流程
            ObjectX.safeRun(onTipClickCallback, Blocker::block);
            // 自动消失
            dismiss();
        }
    }
}
