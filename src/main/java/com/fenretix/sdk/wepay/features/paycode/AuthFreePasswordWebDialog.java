/*
 * Shows the free-password payment authorization web dialog and passes the user's agree or cancel
 * choice, with its 30-day flag, to callbacks held in static fields. toHere stores those callbacks
 * and then starts the activity for a result. onCreate copies the static callbacks into instance
 * fields and binds the two buttons, and onDestroy uses that copy to decide whether to clear the
 * static fields.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.platform.app.impl.WbxWebAuthDialogActivity;
import com.fenretix.utils.function.Consumer1;

public class AuthFreePasswordWebDialog extends WbxWebAuthDialogActivity {
    /**
     * Static because the callbacks are lambdas handed over across an activity start; they are read
     * when a button is clicked, not when the activity is created.
     */
    public static Consumer1<Activity, Boolean> submitCallback;
    public static Consumer1<Activity, Boolean> cancelCallback;

    private Consumer1<Activity, Boolean> ownSubmitCallback;
    private Consumer1<Activity, Boolean> ownCancelCallback;

    private void invokeCancelCallback(Boolean auth30Day) {
        if (cancelCallback != null) {
            cancelCallback.accept(this, auth30Day);
        }
    }

    private void invokeSubmitCallback(Boolean auth30Day) {
        if (submitCallback != null) {
            submitCallback.accept(this, auth30Day);
        }
    }

    public static void toHere(Activity activity, int requestCode, Consumer1<Activity, Boolean> submitCallback,
                              Consumer1<Activity, Boolean> cancelCallback) {
        AuthFreePasswordWebDialog.submitCallback = submitCallback;
        AuthFreePasswordWebDialog.cancelCallback = cancelCallback;
        Intent intent = new Intent(activity, AuthFreePasswordWebDialog.class);
        intent.putExtras(putSrc(activity.getString(R.string.wbx_sdk_title_tip_pwd_free_auth_description),
                Uri.parse(WbxSdkConstants.INSTANCE.getEnvironment().getFreePasswordAgreementUrl()),
                activity.getString(R.string.wbx_sdk_tip_no_reminder_for_30_days)));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 2728 is passed on to this dialog's caller, and the dialog
        // closes.
        if (2728 == requestCode) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // These copies let onDestroy tell whether a later toHere call has already replaced the
        // static callbacks.
        ownSubmitCallback = submitCallback;
        ownCancelCallback = cancelCallback;
        if (!isFinishing()) {
            // The listeners are registered before super.onCreate runs, and only when the activity
            // is not already finishing.
            setCancelListener(getString(R.string.wbx_sdk_tip_let_me_think_again), this::invokeCancelCallback);
            setSubmitListener(getString(R.string.wbx_sdk_tip_agree_to_open), this::invokeSubmitCallback);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The statics are cleared only when the activity is really finishing and they still belong
        // to this instance, so callbacks stored by a newer dialog survive.
        if (isFinishing() && submitCallback == ownSubmitCallback && cancelCallback == ownCancelCallback) {
            submitCallback = null;
            cancelCallback = null;
        }
    }
}
