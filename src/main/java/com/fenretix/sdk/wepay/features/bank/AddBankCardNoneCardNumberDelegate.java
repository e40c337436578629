package com.fenretix.sdk.wepay.features.bank;

import android.animation.Animator;

import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegate;

/**
 * The add-card part that lists the banks which bind a card without its number.
 */
public interface AddBankCardNoneCardNumberDelegate extends WbxActivityLifecycleDelegate {

    void setPresenter(AddBankCardPresenter presenter);

    Animator generateAnimation(boolean show, Animator.AnimatorListener listener);
}
