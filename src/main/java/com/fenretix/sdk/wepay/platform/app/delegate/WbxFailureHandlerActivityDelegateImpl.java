/*
 * Acts as an activity lifecycle delegate that shows failure and alert UI for the activity it is
 * bound to. onActivityCreated stores the activity and may lock it to portrait; onActivityDestroyed
 * clears it and disposes the lazily built helpers, after which every post method and
 * handlerLoading do nothing. The postShowAlertDialog overloads and handlerLoading move onto the UI
 * thread and share one dialog slot, so only the newest alert stays open. Failures flow from
 * handleFailure through the failure handler and then renderFailure, which passes the failure to
 * that handler again and also toasts its cause.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.platform.exception.FailureHandler;
import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.widget.DismissDialog;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.sdk.wepay.widget.ProtectedLoadingTip;
import com.fenretix.sdk.wepay.widget.TipDialog;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Lazy;

import java.util.List;

public class WbxFailureHandlerActivityDelegateImpl
        extends WbxActivityLifecycleDelegateAdapter
        implements WbxFailureHandlerActivityDelegate {

    /**
     * Bound in onActivityCreated and cleared in onActivityDestroyed; every UI method checks it for
     * null and isFinishing before posting work.
     */
    private Activity mActivity;

    /**
     * Main-looper Handler that is built only on the first get; destroy clears its queued callbacks
     * before disposing it.
     */
    private final Lazy<Handler> mUIHandlerLazy = new Lazy<>(() -> new Handler(Looper.getMainLooper()));

    /**
     * Receives each failure; handleFailure and renderFailure consult it only while the lazy does
     * not report itself disposed.
     */
    private final Lazy<FailureHandler> mFailureHandlerLazy = new Lazy<>(FailureHandler.BaseFailureHandler::new);

    /**
     * Read only in onActivityCreated, so a change made after creation has no effect.
     */
    private boolean screenOrientationPortrait = true;

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Checking isInitialized first avoids building a Handler merely to clear an empty queue.
        if (mUIHandlerLazy.isInitialized()) {
            mUIHandlerLazy.get().removeCallbacksAndMessages(null);
        }
        mUIHandlerLazy.dispose();
        mFailureHandlerLazy.dispose();
        // Dropping the reference turns later post calls into no-ops and stops this delegate from
        // holding the destroyed activity.
        mActivity = null;
    }

    @Override
    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        //将结果分发给当前activity中的fragment
        boolean compat = activity instanceof FragmentActivity;
        if (compat) {
            //1.androidx
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            // Only fragments added directly to the support fragment manager get the result; their
            // child fragments are not visited here.
            List<Fragment> fragments = fragmentActivity.getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        // android.app.FragmentManager.getFragments exists only from API 26, so platform fragments
        // on older releases receive nothing.
        if (!compat && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //2.android.app
            FragmentManager fragmentManager = activity.getFragmentManager();
            List<android.app.Fragment> fragments = fragmentManager.getFragments();
            for (android.app.Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        this.mActivity = activity;
        if (screenOrientationPortrait) {
            // API 26 and 27 are skipped, so on those two releases the activity keeps whatever
            // orientation it already has.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
                    && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1
            ) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Single slot shared by all alert overloads; each new alert dismisses the dialog held here
     * before replacing it.
     */
    private DismissDialog dialog;

    @Override
    public void dismissAlertDialog() {
        // Stays null until the first alert is posted, so dismissing before that does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void postShowAlertDialog(int contentResId, int confirmButtonTextResId, int cancelButtonTextResId) {
        // Same as the four-argument form with no dialog callback.
        this.postShowAlertDialog(contentResId, confirmButtonTextResId, cancelButtonTextResId, null);
    }

    @Override
    public void postShowAlertDialog(int contentResId, int confirmButtonTextResId, int cancelButtonTextResId, Consumer<Alert2ChooseDialog> dialogConsumer) {
        if (mActivity != null && !mActivity.isFinishing()) {
            // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
            // dismiss, create and show always happen on the main thread.
            mActivity.runOnUiThread(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new Alert2ChooseDialog();
                ((Alert2ChooseDialog) dialog).showMessage(mActivity, contentResId, confirmButtonTextResId, cancelButtonTextResId);
                // The consumer receives the Alert2ChooseDialog after showMessage, so it adjusts a
                // dialog that is already on screen.
                ObjectX.safeRun(dialogConsumer, it -> it.accept(((Alert2ChooseDialog) dialog)));
            });
        }
    }

    @Override
    public void postShowAlertDialog(CharSequence content, int confirmButtonTextResId, int cancelButtonTextResId) {
        this.postShowAlertDialog(content, confirmButtonTextResId, cancelButtonTextResId, null);
    }

    @Override
    public void postShowAlertDialog(CharSequence content, int confirmButtonTextResId, int cancelButtonTextResId, Consumer<Alert2ChooseDialog> dialogConsumer) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new Alert2ChooseDialog();
                ((Alert2ChooseDialog) dialog).showMessage(mActivity, content, confirmButtonTextResId, cancelButtonTextResId);
                ObjectX.safeRun(dialogConsumer, it -> it.accept(((Alert2ChooseDialog) dialog)));
            });
        }
    }

    @Override
    public void postShowAlertDialog(int contentResId, int confirmButtonTextResId, Consumer<TextView> r) {
        this.postShowAlertDialog(contentResId, confirmButtonTextResId, r, null);
    }

    @Override
    public void postShowAlertDialog(int contentResId, int confirmButtonTextResId, Consumer<TextView> r, Consumer<TipDialog> dialogConsumer) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The TipDialog path has a single submit button; r is handed to the builder to
                // customise that button's TextView.
                dialog = new TipDialog.Builder(mActivity)
                        .setContentLabel(contentResId)
                        .setSubmitLabel(confirmButtonTextResId)
                        .setCustomSubmitButton(r)
                        .build();

                // Unlike the Alert2ChooseDialog overloads, the consumer runs before show, so it
                // can configure the dialog before it appears.
                ObjectX.safeRun(dialogConsumer, it -> it.accept(((TipDialog) dialog)));
                ((TipDialog) dialog).show();
            });
        }
    }

    @Override
    public void postShowAlertDialog(CharSequence content, int confirmButtonTextResId, Consumer<TextView> r) {
        this.postShowAlertDialog(content, confirmButtonTextResId, r, null);
    }

    @Override
    public void postShowAlertDialog(CharSequence content, int confirmButtonTextResId, Consumer<TextView> r, Consumer<TipDialog> dialogConsumer) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new TipDialog.Builder(mActivity)
                        .setContentLabel(content)
                        .setSubmitLabel(confirmButtonTextResId)
                        .setCustomSubmitButton(r)
                        .build();
                ObjectX.safeRun(dialogConsumer, it -> it.accept(((TipDialog) dialog)));
                ((TipDialog) dialog).show();
            });
        }
    }

    @Override
    public void postShowAlertDialog(CharSequence content, CharSequence confirmLabel, Consumer<TextView> r) {
        this.postShowAlertDialog(content, confirmLabel, r, null);
    }

    @Override
    public void postShowAlertDialog(CharSequence content, CharSequence confirmLabel, Consumer<TextView> r, Consumer<TipDialog> dialogConsumer) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Same flow as above, but the submit label is literal text instead of a resource
                // id.
                dialog = new TipDialog.Builder(mActivity)
                        .setContentLabel(content)
                        .setSubmitLabel(confirmLabel)
                        .setCustomSubmitButton(r)
                        .build();
                ObjectX.safeRun(dialogConsumer, it -> it.accept(((TipDialog) dialog)));
                ((TipDialog) dialog).show();
            });
        }
    }

    @Override
    public void postShowAlertDialog(CharSequence content, CharSequence leftLabel, CharSequence rightLabel) {
        this.postShowAlertDialog(content, leftLabel, rightLabel, null);
    }

    @Override
    public void postShowAlertDialog(CharSequence content, CharSequence leftLabel, CharSequence rightLabel, Consumer<Alert2ChooseDialog> dialogConsumer) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // leftLabel and rightLabel become the two button texts of the two-choice dialog.
                dialog = new Alert2ChooseDialog();
                ((Alert2ChooseDialog) dialog).showMessage(mActivity, content, leftLabel, rightLabel);
                ObjectX.safeRun(dialogConsumer, it -> it.accept(((Alert2ChooseDialog) dialog)));
            });
        }
    }

    @Override
    public void setScreenOrientationPortraitBeforeCreated(boolean screenOrientationPortrait) {
        // Must be called before onActivityCreated; for example, passing false then leaves the
        // orientation untouched on every API level.
        this.screenOrientationPortrait = screenOrientationPortrait;
    }

    @Override
    public void handlerLoading(boolean loading) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(() -> {
                // Both show and hide run on the UI thread against mActivity, so a later false call
                // acts on the same activity an earlier true call used.
                ProtectedLoadingTip loadingTip = LoadingTip.getInstance();
                if (loading) {
                    loadingTip.show(mActivity);
                } else {
                    loadingTip.hide(mActivity);
                }
            });
        }
    }

    @Override
    public void handleFailure(Failure f) {
        // The loading tip is hidden first, so even a null failure still clears it.
        handlerLoading(false);
        if (f == null) {
            return;
        }
        if (!mFailureHandlerLazy.isDispose()) {
            // A non-null failure reaches the handler twice: here through handleFailure, then
            // through renderFailure below, which also shows a toast.
            mFailureHandlerLazy.get().handleFailure(f);
        }
        renderFailure(f);
    }

    @Override
    public void renderFailure(Failure f) {
        if (!mFailureHandlerLazy.isDispose()) {
            mFailureHandlerLazy.get().renderFailure(f);
        }
        // The toast of f.getCause() is shown even when the failure handler has already been
        // disposed.
        AndroidX.showToast(mActivity, f.getCause());
    }
}
