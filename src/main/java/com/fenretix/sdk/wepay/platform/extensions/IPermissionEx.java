/*
 * Runs a runtime permission request behind a SnackbarX prompt and reports progress to a consumer
 * as PermissionExResultState values. request checks the permissions first, creates and shows the
 * snackbar, then hands off to requestPermission. That method calls
 * PermissionSettings.requestPermission with three outcome callbacks and rearranges the snackbar's
 * actions for each. The consumer receives the snackbar along with every state so it can set texts,
 * and may be called several times per request; an already granted request reports with a null
 * snackbar.
 */
package com.fenretix.sdk.wepay.platform.extensions;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fenretix.permissions.PermissionSettings;
import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer1;
import com.fenretix.utils.widget.SnackbarX;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * The interface Permission ex.
 */
public interface IPermissionEx {

    /**
     * Request.
     *
     * @param activity 当前 activity
     * @param onSuccessConsumer 结果回调
     */
    default void request(Activity activity, Collection<String> permissions,
                         Consumer1<SnackbarX, PermissionExResultState> onSuccessConsumer,
                         View.OnClickListener onHelpClickListener) {
        // Passes a null requestCode, which is later forwarded to startSettingsActivity if the user
        // chooses to open settings.
        request(activity, permissions, onSuccessConsumer, onHelpClickListener, null);
    }

    /**
     * Request.
     *
     * @param requestCode the request code
     */
    default void requestPermission(Activity activity, SnackbarX snackbarX, Collection<String> permissions,
                                   Consumer1<SnackbarX, PermissionExResultState> onSuccessConsumer,
                                   View.OnClickListener onHelpClickListener,
                                   Integer requestCode) {
        // Hides all actions so that a retry, which re-enters this method with the same snackbar,
        // shows a bare prompt until an outcome callback sets new actions.
        if (snackbarX != null) {
            snackbarX.setCancelActionsVisible(false);
            snackbarX.setConfirmActionVisible(false);
            snackbarX.setHelpActionVisible(false);
        }
        // On the first pass the consumer sees IDLE twice, once from request and once here, so
        // consumers must tolerate repeated IDLE.
        ObjectX.safeRun(onSuccessConsumer, consumer -> {
            consumer.accept(snackbarX, PermissionExResultState.IDLE);
        });
        PermissionSettings.INSTANCE.requestPermission(activity, permissions,
                () -> {
                    // First callback: dismisses the prompt and reports GRANT.
                    ObjectX.safeRun(snackbarX, SnackbarX::cancel);
                    ObjectX.safeRun(onSuccessConsumer, consumer -> {
                        consumer.accept(snackbarX, PermissionExResultState.GRANT);
                    });
                }, rationaleList -> {
                    // Second callback: reports CONTINUES and offers only a confirm action whose
                    // click calls requestPermission again with the same arguments, so the user can
                    // retry any number of times on the same snackbar.
                    ObjectX.safeRun(onSuccessConsumer, consumer -> {
                        consumer.accept(snackbarX, PermissionExResultState.CONTINUES);
                    });
                    if (snackbarX != null) {
                        snackbarX.setCancelActionsVisible(false);
                        snackbarX.setConfirmActionVisible(true);
                        snackbarX.setHelpActionVisible(false);
                        snackbarX.setConfirmAction(R.string.wbx_sdk_txt_fetch_permission,
                                ContextCompat.getColor(activity, R.color.wbx_sdk_colorPrimary),
                                view -> requestPermission(activity, snackbarX, permissions, onSuccessConsumer, onHelpClickListener, requestCode));
                    }
                }, deniedList -> {
                    // Third callback: reports CROSSROAD and shows deny and go-to-settings actions,
                    // plus help only when onHelpClickListener is non-null.
                    ObjectX.safeRun(onSuccessConsumer, consumer -> {
                        consumer.accept(snackbarX, PermissionExResultState.CROSSROAD);
                    });
                    if (snackbarX != null) {
                        snackbarX.setCancelActionsVisible(true);
                        snackbarX.setConfirmActionVisible(true);
                        snackbarX.setHelpActionVisible(onHelpClickListener != null);
                        snackbarX.setCancelAction(
                                R.string.wbx_sdk_txt_deny,
                                ContextCompat.getColor(activity, R.color.wbx_sdk_gray_c),
                                (View view) -> {
                                    // Deny is the only path that reports REFUSE.
                                    ObjectX.safeRun(snackbarX, SnackbarX::cancel);
                                    ObjectX.safeRun(onSuccessConsumer, consumer -> {
                                        consumer.accept(snackbarX, PermissionExResultState.REFUSE);
                                    });
                                });
                        snackbarX.setConfirmAction(R.string.wbx_sdk_txt_go_grant,
                                ContextCompat.getColor(activity, R.color.wbx_sdk_colorPrimary),
                                (View view) -> {
                                    // Opening settings dismisses the prompt and reports no further
                                    // state to the consumer.
                                    ObjectX.safeRun(snackbarX, SnackbarX::cancel);
                                    PermissionSettings.INSTANCE.startSettingsActivity(activity, requestCode, null);
                                });
                        snackbarX.setHelpAction(R.string.wbx_sdk_txt_help,
                                ContextCompat.getColor(activity, R.color.wbx_sdk_colorPrimary_alpha60p),
                                onHelpClickListener);
                    }
                });
    }

    /**
     * Request.
     *
     * @param activity 当前 activity
     * @param onSuccessConsumer 结果回调
     * @param requestCode 设置页返回时，用于判断动作
     */
    default void request(Activity activity, Collection<String> permissions,
                         Consumer1<SnackbarX, PermissionExResultState> onSuccessConsumer,
                         View.OnClickListener onHelpClickListener,
                         Integer requestCode) {
        // Permissions that are already held skip the snackbar entirely and report GRANT with a
        // null snackbar.
        if (PermissionSettings.INSTANCE.checkPermission(activity, permissions)) {
            onSuccessConsumer.accept(null, PermissionExResultState.GRANT);
            return;
        }
        // Duration is 5 minutes, which TimeUnit converts to 300000 ms.
        SnackbarX snackbarX = SnackbarX.make(activity, TimeUnit.MINUTES.toMillis(5L));
        // IDLE is reported before show so the consumer can fill in icon and texts before the
        // prompt appears.
        ObjectX.safeRun(onSuccessConsumer, consumer -> {
            consumer.accept(snackbarX, PermissionExResultState.IDLE);
        });
        snackbarX.show();
        requestPermission(activity, snackbarX, permissions, onSuccessConsumer, onHelpClickListener, requestCode);
    }
}
