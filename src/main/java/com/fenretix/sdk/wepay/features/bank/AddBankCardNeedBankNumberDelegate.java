package com.fenretix.sdk.wepay.features.bank;

import android.animation.Animator;

import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegate;

/**
 * The add-card part where the card number is typed or scanned.
 */
public interface AddBankCardNeedBankNumberDelegate extends WbxActivityLifecycleDelegate {

    void setPresenter(AddBankCardPresenter presenter);

    Animator generateAnimation(boolean show, Animator.AnimatorListener animatorListener);

    void showManualInputCardNumberLayout();

    void onEffectErrorTipAddBankCardNumber();

    void onEffectErrorTipAddBankPhoneNumber();
}
