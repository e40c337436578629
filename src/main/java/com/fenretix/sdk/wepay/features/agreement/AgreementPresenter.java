/*
 * Runs the agreement confirmation screen and two one-shot view animations. agreementConfirm shows
 * loading and sends the confirm request. The outcome is recorded with UserBehaviorTrackService. On
 * success the bean goes back to the calling activity and, for an auth item, the business chain
 * moves on. Network failures go to the base class handleFailure. The bottom slide-up and the
 * centre fade hint share the paused flag with the activity lifecycle: an animator built while
 * paused waits for onActivityResume, onDestroy cancels both, and each animator clears its own
 * field when it ends or is cancelled.
 */
package com.fenretix.sdk.wepay.features.agreement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.ResultBean;
import com.fenretix.sdk.wepay.domain.req.AgreementConfirmReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ViewX;

public class AgreementPresenter extends AbstractWbxMixinDelegatePresenter<AgreementApi> implements AgreementPresenterApi {

    /**
     * Non-null only while the slide-up waits or runs. Its listener sets it back to null on cancel
     * or end, and that is what lets showBottomConfirmAnimation build a new one later.
     */
    public ObjectAnimator bottomAnimator;
    /**
     * Non-null from the moment playCenterHint builds the set until it ends or is cancelled.
     * showCenterHintAnimation uses it as its "already showing" guard.
     */
    public AnimatorSet centerHintAnimator;

    /**
     * Builds a three-step fade: in over maxIn ms, hold for 2300 ms, out over maxIn ms. For
     * example, with maxIn = 400 the hint takes 400 + 2300 + 400 = 3100 ms. It runs on the main
     * thread because it is posted through the view.
     */
    private void playCenterHint(@NonNull final View view, final long maxIn) {
        // A hint posted earlier may already have built its set.
        if (centerHintAnimator != null) {
            return;
        }
        // 如果界面已经销毁, 则不播放动画
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        centerHintAnimator = new AnimatorSet();
        centerHintAnimator.playSequentially(
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(maxIn),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 1f).setDuration(2300L),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(maxIn)
        );
        centerHintAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Drops the listeners and clears the field so a later call can build a fresh set.
                // onAnimationEnd reuses this same cleanup.
                animation.removeAllListeners();
                centerHintAnimator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationCancel(animation);
                // The hint is hidden once the set has finished, after the field is already
                // cleared.
                ViewX.invisible(view);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Makes the view visible only when the first fade-in starts, so it does not appear
                // early during the post delay.
                ViewX.visible(view);
            }
        });
        // Set on the AnimatorSet, so each of the three steps decelerates.
        centerHintAnimator.setInterpolator(new DecelerateInterpolator());
        // While paused, the built set is kept but not started, and onActivityResume starts it.
        if (!paused)
            centerHintAnimator.start();
    }

    @Override
    public void agreementConfirm(final AgreementBean agreementBean) {
        // Loading is cleared in onAgreementConfirmed once a response arrives.
        handlerLoading(true);
        DebugLogUtils.e(agreementBean.toString());
        UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起证书确认请求");
        // The original bean is passed through to the success handler, because that handler returns
        // it to the caller.
        getWePayApi().agreementConfirm(
                new AgreementConfirmReq(agreementBean.getId()),
                (bean) -> onAgreementConfirmed(agreementBean, bean),
                (failure) -> onAgreementConfirmFailed(failure)
        );
    }

    @Override
    public void setAttach(Activity activity) {

    }

    @Override
    public void showBottomConfirmAnimation(final View targetView) {
        // Only one slide-up can exist at a time, and a null view is ignored.
        if (bottomAnimator == null && targetView != null) {
            // Animates from the current offset back to 0. For example, a view pushed down 300 px
            // slides up 300 px into its layout position.
            bottomAnimator = ObjectAnimator.ofFloat(targetView, "translationY", targetView.getTranslationY(), 0f);
            bottomAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    animation.removeAllListeners();
                    bottomAnimator = null;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The view is read from the animator's target instead of being captured here.
                    final Object view = ((ObjectAnimator) animation).getTarget();
                    if (view instanceof View)
                        ViewX.visible((View) view);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    onAnimationCancel(animation);
                }
            });
            bottomAnimator.setInterpolator(new DecelerateInterpolator());
            bottomAnimator.setDuration(targetView.getResources().getInteger(android.R.integer.config_longAnimTime));
            if (!paused)
                bottomAnimator.start();
        }
    }

    @Override
    public void showCenterHintAnimation(final View targetView) {
        // Skips the call while a hint set exists or when there is no view.
        if (centerHintAnimator == null && targetView != null) {
            final long maxIn = targetView.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            // maxIn is used both as the delay before the hint and as each fade duration.
            targetView.postDelayed(() -> playCenterHint(targetView, maxIn), maxIn);
        }
    }

    private void onAgreementConfirmed(@NonNull final AgreementBean bean, @NonNull final ResultBean result) {
        handlerLoading(false);
        final String cause = result.getCause();
        UserBehaviorTrackService.point(
                bundleDelegateForwarder.getEvokeCode().name(), "证书确认请求成功",
                MapX.toMap(new Pair<>("status", result.getStatus())),
                null,
                MapX.toMap(new Pair<String, Object>("cause", cause))
        );
        // Only a SUCCESS status closes the screen. Any other status stays on the screen and shows
        // the server cause as a toast.
        if (NetworkApiStatus.SUCCESS == result.getStatus()) {
            // Relies on the presenter's context being the hosting Activity.
            final Activity activity = (Activity) getContext();
            // Returns the confirmed bean to the caller under KEY_BEAN with RESULT_OK before
            // finishing.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("KEY_BEAN", bean));
            activity.finish();
            // Once the last agreement screen of an auth item closes, the chain goes on.
            if (bundleDelegateForwarder.isAuthItem() && WbxContext.getInstance().findActivity(AgreementActivity.class) == null) {
                controllerDelegateForwarder.nextBusiness();
            }
        } else {
            AndroidX.showToast(getContext(), result.getCause());
        }
    }

    private void onAgreementConfirmFailed(@NonNull final Failure failure) {
        UserBehaviorTrackService.point(
                bundleDelegateForwarder.getEvokeCode().name(), "证书确认请求失败",
                null,
                null,
                MapX.toMap(new Pair<String, Object>("cause", failure.getCause()))
        );
        // After the cause is recorded, display of the failure is left to the base class
        // handleFailure.
        handleFailure(failure);
    }

    // 判断Activity是否已经暂停的标记变量, 默认为false
    public boolean paused;

    @Override
    public void onActivityPause() {
        // While this flag is set, new animators are built but not started.
        paused = true;
    }

    @Override
    public void onActivityResume() {
        paused = false;
        // Starts only animators that were held back while paused. Running ones are not restarted.
        if (centerHintAnimator != null && !centerHintAnimator.isStarted()) {
            centerHintAnimator.start();
        }
        if (bottomAnimator != null && !bottomAnimator.isStarted())
            bottomAnimator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling triggers each listener's cleanup, which also nulls the field.
        if (bottomAnimator != null) bottomAnimator.cancel();
        if (centerHintAnimator != null) centerHintAnimator.cancel();
    }
}
