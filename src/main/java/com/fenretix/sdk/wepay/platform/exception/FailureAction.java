/*
 * Pairs a prompt text with a Blocker action; the one-argument constructor supplies a lambda that
 * takes nothing and does nothing, and NULL_ACTION is the shared default used by Failure's shorter
 * constructors.
 */
package com.fenretix.sdk.wepay.platform.exception;

import com.fenretix.utils.function.Blocker;

public final class FailureAction {

    private final String mActionPromotion;
    private final Blocker mAction;

    public FailureAction(String actionPromotion) {
        this(actionPromotion, () -> {
        });
    }

    public FailureAction(String actionPromotion, Blocker action) {
        this.mActionPromotion = actionPromotion;
        this.mAction = action;
    }

    public Blocker getAction() {
        return mAction;
    }

    public String getActionPromotion() {
        return mActionPromotion;
    }

    public static final FailureAction NULL_ACTION = new FailureAction("OOPS");
}
