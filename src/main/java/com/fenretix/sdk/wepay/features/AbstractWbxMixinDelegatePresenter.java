/*
 * Presenter base that puts four activity-side delegates on top of AbstractWbxPresenter and exposes
 * their operations as its own. onCreate takes the bundle, failure-handler, controller and business
 * delegates from viewApi. The loading, failure and alert-dialog methods then hand their arguments
 * to the failure-handler delegate, and dispatchCallback hands status results to the business
 * delegate. Two forwarder objects wrap the bundle and controller delegates, so callers can hold
 * one fixed interface instance whose calls reach whichever delegate the field holds at that
 * moment. Every forwarding call goes through ObjectX.safeRun with a delegate field as its target,
 * and those fields stay null until onCreate assigns them.
 */
package com.fenretix.sdk.wepay.features;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.platform.app.HandlerLoading;
import com.fenretix.sdk.wepay.platform.app.WbxPostAlertDialog;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxControllerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.platform.exception.FailureHandler;
import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.widget.TipDialog;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;

import java.util.Collection;
import java.util.List;

/**
 * T is bound to the mixin view API, so the viewApi field, typed T by the parent, offers the four
 * getWbx accessors that onCreate reads.
 */
public abstract class AbstractWbxMixinDelegatePresenter<T extends AbstractWbxMixinDelegateViewApi> extends AbstractWbxPresenter<T> implements HandlerLoading, FailureHandler, WbxPostAlertDialog {
    /**
     * Assigned only in onCreate and null before then; it is public and non-final, so it can be
     * replaced later, and the forwarder picks up the replacement on its next call.
     */
    public WbxBundleActivityDelegate bundleDelegate;
    /**
     * Target of the loading, failure, render, dismiss and every postShow method in this class.
     */
    public WbxFailureHandlerActivityDelegate failureHandlerDelegate;
    public WbxControllerActivityDelegate controllerDelegate;
    /**
     * Receives dispatchCallback results and decorates dialog buttons. The four decorate methods
     * use it directly rather than through safeRun, so it must already be set when a decorated
     * dialog hands over its button.
     */
    public WbxBizActivityDelegate bizDelegate;

    /**
     * Fixed WbxBundleActivityDelegate instance created with the presenter. It reads bundleDelegate
     * on every call instead of capturing it, so code may take this reference before onCreate and
     * still reach the delegate once it is assigned.
     */
    public final WbxBundleActivityDelegate bundleDelegateForwarder = new WbxBundleActivityDelegate() {
        @Override
        public EvokeData getEvoke() {
            // The explicit type arguments pin safeRun to the form that maps the delegate to a
            // result; the two EvokeCode getters below follow the same shape.
            return ObjectX.<WbxBundleActivityDelegate, EvokeData>safeRun(bundleDelegate, WbxBundleActivityDelegate::getEvoke);
        }

        @Override
        public EvokeCode getEvokeCode() {
            return ObjectX.<WbxBundleActivityDelegate, EvokeCode>safeRun(bundleDelegate, WbxBundleActivityDelegate::getEvokeCode);
        }

        @Override
        public EvokeCode getOriginEvokeCode() {
            return ObjectX.<WbxBundleActivityDelegate, EvokeCode>safeRun(bundleDelegate, WbxBundleActivityDelegate::getOriginEvokeCode);
        }

        @Override
        public boolean isAuthItem() {
            // Unlike the object getters, this gives safeRun false as the fallback result for the
            // boolean.
            return ObjectX.safeRun(bundleDelegate, WbxBundleActivityDelegate::isAuthItem, false);
        }

        @Override
        public void updateAllEvokeData(EvokeData evokeData) {
            ObjectX.safeRun(bundleDelegate, it -> it.updateAllEvokeData(evokeData));
        }

        @Override
        public void updateBranchEvokeData(EvokeCode evokeCode, EvokeData evokeData) {
            // updateBranchEvokeData and updateEvokeDataOnEvokeCode each have two overloads here:
            // with or without a code, and a single code or an array. Each forwards its own
            // arguments unchanged to the delegate's matching overload.
            ObjectX.safeRun(bundleDelegate, it -> it.updateBranchEvokeData(evokeCode, evokeData));
        }

        @Override
        public void updateEvokeData(EvokeData evokeData) {
            ObjectX.safeRun(bundleDelegate, it -> it.updateEvokeData(evokeData));
        }

        @Override
        public void updateEvokeDataOnEvokeCode(EvokeCode evokeCode, EvokeData evokeData) {
            ObjectX.safeRun(bundleDelegate, it -> it.updateEvokeDataOnEvokeCode(evokeCode, evokeData));
        }

        @Override
        public void updateEvokeDataWithEvokeCode(EvokeCode evokeCode, EvokeData evokeData) {
            ObjectX.safeRun(bundleDelegate, it -> it.updateEvokeDataWithEvokeCode(evokeCode, evokeData));
        }

        @Override
        public void updateBranchEvokeData(EvokeData evokeData) {
            ObjectX.safeRun(bundleDelegate, it -> it.updateBranchEvokeData(evokeData));
        }

        @Override
        public void updateEvokeDataOnEvokeCode(EvokeCode[] evokeCode, EvokeData evokeData) {
            ObjectX.safeRun(bundleDelegate, it -> it.updateEvokeDataOnEvokeCode(evokeCode, evokeData));
        }
    };

    /**
     * Controller counterpart of bundleDelegateForwarder: it reads controllerDelegate at call time
     * and returns itself from the builder-style methods.
     */
    public final WbxControllerActivityDelegate controllerDelegateForwarder = new WbxControllerActivityDelegate() {
        @Override
        public void disposeBusinessController() {
            ObjectX.safeRun(controllerDelegate, WbxControllerActivityDelegate::disposeBusinessController);
        }

        @Override
        public boolean hasNextBusiness() {
            // Both has-queries give safeRun false as the fallback result.
            return ObjectX.safeRun(controllerDelegate, WbxControllerActivityDelegate::hasNextBusiness, false);
        }

        @Override
        public boolean hasPrevBusiness() {
            return ObjectX.safeRun(controllerDelegate, WbxControllerActivityDelegate::hasPrevBusiness, false);
        }

        @Override
        public void nextBusiness() {
            // The cast picks the Consumer form of safeRun. nextBusiness is overloaded, so the bare
            // method reference does not select one on its own; prevBusiness below needs the same
            // cast.
            ObjectX.safeRun(controllerDelegate, (Consumer<WbxControllerActivityDelegate>) WbxControllerActivityDelegate::nextBusiness);
        }

        @Override
        public void prevBusiness() {
            ObjectX.safeRun(controllerDelegate, (Consumer<WbxControllerActivityDelegate>) WbxControllerActivityDelegate::prevBusiness);
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(EvokeCode target, EvokeData args) {
            ObjectX.safeRun(controllerDelegate, it -> it.pushBusiness(target, args));
            // Returns this forwarder, not whatever the delegate's pushBusiness returns, so chained
            // calls keep going through the forwarder and its field lookup.
            return this;
        }

        @Override
        public WbxControllerActivityDelegate removeBusiness(EvokeCode code) {
            ObjectX.safeRun(controllerDelegate, it -> it.removeBusiness(code));
            return this;
        }

        @Override
        public WbxControllerActivityDelegate removeLeftLinkedQueueWithBusiness(EvokeCode target) {
            ObjectX.safeRun(controllerDelegate, it -> it.removeLeftLinkedQueueWithBusiness(target));
            return this;
        }

        @Override
        public void nextBusiness(EvokeCode evokeCode) {
            ObjectX.safeRun(controllerDelegate, it -> it.nextBusiness(evokeCode));
        }

        @Override
        public void prevBusiness(EvokeCode evokeCode) {
            ObjectX.safeRun(controllerDelegate, it -> it.prevBusiness(evokeCode));
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(EvokeCode target, EvokeData args, EvokeCode otherCode) {
            ObjectX.safeRun(controllerDelegate, it -> it.pushBusiness(target, args, otherCode));
            return this;
        }

        @Override
        public WbxControllerActivityDelegate removeLeftLinkedQueueWithBusiness(EvokeCode left, List<EvokeCode> list) {
            ObjectX.safeRun(controllerDelegate, it -> it.removeLeftLinkedQueueWithBusiness(left, list));
            return this;
        }

        @Override
        public void prevBusiness(boolean finishCurrent) {
            ObjectX.safeRun(controllerDelegate, it -> it.prevBusiness(finishCurrent));
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> targets, EvokeData args) {
            // Fixes isLeftLinkedList to false, so this call matches pushBusiness(targets, args,
            // false) on the delegate.
            ObjectX.safeRun(controllerDelegate, it -> it.pushBusiness(targets, args, false));
            return this;
        }

        @Override
        public void prevBusiness(boolean finishCurrent, EvokeCode index) {
            ObjectX.safeRun(controllerDelegate, it -> it.prevBusiness(finishCurrent, index));
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> targets, EvokeData args, EvokeCode pushAfterCode) {
            // Likewise fixes isLeftLinkedList to false, while keeping pushAfterCode.
            ObjectX.safeRun(controllerDelegate, it -> it.pushBusiness(targets, args, pushAfterCode, false));
            return this;
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> targets, EvokeData args, EvokeCode pushAfterCode, boolean isLeftLinkedList) {
            ObjectX.safeRun(controllerDelegate, it -> it.pushBusiness(targets, args, pushAfterCode, isLeftLinkedList));
            return this;
        }

        @Override
        public WbxControllerActivityDelegate pushBusiness(Collection<EvokeCode> targets, EvokeData args, boolean isLeftLinkedList) {
            ObjectX.safeRun(controllerDelegate, it -> it.pushBusiness(targets, args, isLeftLinkedList));
            return this;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        // super.onCreate must come first, because the parent assigns viewApi there; without it the
        // four reads below would run on a null viewApi.
        super.onCreate(bundle);

        // Each delegate is fetched once here, so later changes to what viewApi returns are not
        // seen unless these fields are reassigned.
        bundleDelegate = viewApi.getWbxBundle();
        failureHandlerDelegate = viewApi.getWbxFailureHandler();
        controllerDelegate = viewApi.getWbxController();
        bizDelegate = viewApi.getWbxBizActivityDelegate();
    }


    @Override
    public void handlerLoading(boolean isLoading) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.handlerLoading(isLoading));
    }

    @Override
    public void handleFailure(Failure failure) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.handleFailure(failure));
    }

    @Override
    public void dismissAlertDialog() {
        // The method reference through WbxPostAlertDialog compiles because the failure-handler
        // delegate type is itself a WbxPostAlertDialog.
        ObjectX.safeRun(failureHandlerDelegate, WbxPostAlertDialog::dismissAlertDialog);
    }


    /**
     * Not an override. It builds the two-resource dialog by handing the delegate
     * decorateButtonWidget as the button consumer, so the button gets the business delegate's
     * decoration.
     */
    public void postShowAlertDialog(@StringRes int title, @StringRes int message) {
        ObjectX.safeRun(failureHandlerDelegate, it -> postAlertDecorated(title, message, it));
    }

    /**
     * Same path with a TipDialog consumer added: postAlertWithCallback passes decorateButtonAlt
     * for the button and the caller's consumer for the dialog.
     */
    public void postShowWithConsumerAlertDialog(@StringRes int title, @StringRes int message, Consumer<TipDialog> alertDialogConsumer) {
        ObjectX.safeRun(failureHandlerDelegate, it -> postAlertWithCallback(title, message, alertDialogConsumer, it));
    }


    @Override
    public void renderFailure(Failure failure) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.renderFailure(failure));
    }


    private void postAlertDecorated(@StringRes int titleStringRes, @StringRes int messageStringRes, WbxFailureHandlerActivityDelegate it) {
        it.postShowAlertDialog(titleStringRes, messageStringRes, this::decorateButtonWidget);
    }

    private void postCharSequenceAlertDecorated(CharSequence title, @StringRes int messageStringRes, WbxFailureHandlerActivityDelegate it) {
        it.postShowAlertDialog(title, messageStringRes, this::decorateButton);
    }

    private void postAlertWithCallback(@StringRes int titleStringRes, @StringRes int messageStringRes, Consumer
            alertDialogConsumer, WbxFailureHandlerActivityDelegate it) {
        it.postShowAlertDialog(titleStringRes, messageStringRes, this::decorateButtonAlt, alertDialogConsumer);
    }

    private void postCharSequenceAlertWithCallback(CharSequence title, @StringRes int messageStringRes, Consumer
            alertDialogConsumer, WbxFailureHandlerActivityDelegate it) {
        it.postShowAlertDialog(title, messageStringRes, this::decorateButtonBiz, alertDialogConsumer);
    }

    /**
     * All four decorate methods do the same thing: they call setButtonWidgetDecorationEnable on
     * bizDelegate for the given button. They differ only in which post helper refers to them.
     */
    private void decorateButtonWidget(TextView button) {
        bizDelegate.setButtonWidgetDecorationEnable(button);
    }

    private void decorateButtonAlt(TextView button) {
        bizDelegate.setButtonWidgetDecorationEnable(button);
    }

    private void decorateButton(TextView button) {
        bizDelegate.setButtonWidgetDecorationEnable(button);
    }

    private void decorateButtonBiz(TextView button) {
        bizDelegate.setButtonWidgetDecorationEnable(button);
    }

    /**
     * The overrides from here on pass their arguments unchanged to the delegate's matching
     * postShowAlertDialog and add no decoration. Only the non-override variants insert a decorate
     * method.
     */
    @Override
    public void postShowAlertDialog(@StringRes int title, @StringRes int message, @StringRes int buttonTip) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.postShowAlertDialog(title, message, buttonTip));
    }


    @Override
    public void postShowAlertDialog(@StringRes int title, @StringRes int message, @StringRes int buttonTip, Consumer<Alert2ChooseDialog> alertDialog2Consumer) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.postShowAlertDialog(title, message, buttonTip, alertDialog2Consumer));
    }

    @Override
    public void postShowAlertDialog(@StringRes int title, @StringRes int message, Consumer<TextView> alertDialogConsumer) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.postShowAlertDialog(title, message, alertDialogConsumer));
    }

    @Override
    public void postShowAlertDialog(@StringRes int title, @StringRes int message, Consumer<TextView> alertDialogConsumer, Consumer<TipDialog> dialogConsumer) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.postShowAlertDialog(title, message, alertDialogConsumer, dialogConsumer));
    }

    @Override
    public void postShowAlertDialog(CharSequence title, @StringRes int message, Consumer<TextView> alertDialogConsumer) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.postShowAlertDialog(title, message, alertDialogConsumer));
    }

    @Override
    public void postShowAlertDialog(CharSequence title, @StringRes int message, @StringRes int buttonTip) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.postShowAlertDialog(title, message, buttonTip));
    }

    /**
     * Counterpart of postShowAlertDialog(int, int) for a CharSequence title, decorated through
     * postCharSequenceAlertDecorated and decorateButton.
     */
    public void postShowAlertDialog(CharSequence title, @StringRes int message) {
        ObjectX.safeRun(failureHandlerDelegate, it -> postCharSequenceAlertDecorated(title, message, it));
    }

    @Override
    public void postShowAlertDialog(CharSequence title, @StringRes int message, @StringRes int buttonTip, Consumer<Alert2ChooseDialog> alertDialog2Consumer) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.postShowAlertDialog(title, message, buttonTip, alertDialog2Consumer));
    }

    @Override
    public void postShowAlertDialog(CharSequence title, @StringRes int message, Consumer<TextView> alertDialogConsumer, Consumer<TipDialog> dialogConsumer) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.postShowAlertDialog(title, message, alertDialogConsumer, dialogConsumer));
    }

    @Override
    public void postShowAlertDialog(CharSequence title, CharSequence message, Consumer<TextView> alertDialogConsumer) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.postShowAlertDialog(title, message, alertDialogConsumer));
    }

    @Override
    public void postShowAlertDialog(CharSequence title, CharSequence message, Consumer<TextView> alertDialogConsumer, Consumer<TipDialog> dialogConsumer) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.postShowAlertDialog(title, message, alertDialogConsumer, dialogConsumer));
    }

    @Override
    public void postShowAlertDialog(CharSequence title, CharSequence message, CharSequence buttonTip) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.postShowAlertDialog(title, message, buttonTip));
    }

    @Override
    public void postShowAlertDialog(CharSequence title, CharSequence message, CharSequence buttonTip, Consumer<Alert2ChooseDialog> alertDialog2Consumer) {
        ObjectX.safeRun(failureHandlerDelegate, it -> it.postShowAlertDialog(title, message, buttonTip, alertDialog2Consumer));
    }

    /**
     * CharSequence-title counterpart of postShowWithConsumerAlertDialog, decorated with
     * decorateButtonBiz.
     */
    public void postShowWithConsumerAlertDialog(CharSequence title, @StringRes int message, Consumer<TipDialog> alertDialogConsumer) {
        ObjectX.safeRun(failureHandlerDelegate, it -> postCharSequenceAlertWithCallback(title, message, alertDialogConsumer, it));
    }

    /**
     * Reports a Status and message through bizDelegate.onCallback; unlike the decorate methods,
     * this call goes through safeRun on bizDelegate.
     */
    public void dispatchCallback(Status status, String message) {
        ObjectX.safeRun(bizDelegate, it -> it.onCallback(status, message));
    }
}
