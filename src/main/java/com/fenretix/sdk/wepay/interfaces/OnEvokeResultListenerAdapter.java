package com.fenretix.sdk.wepay.interfaces;

/**
 * An OnEvokeResultListener that ignores every result; subclasses override what they need.
 */
public class OnEvokeResultListenerAdapter implements OnEvokeResultListener {

    @Override
    public void onEvokeResult(AuthType source, Status status, String errMsg) {
    }
}
