package com.fenretix.sdk.wepay.interfaces;

/**
 * An OnEvokeResultListener that ignores every result; subclasses override what they need. An
 * APP_PAY result is also handed to onAppPayResult.
 */
public class OnEvokeResultListenerAdapter implements OnEvokeResultListener {

    @Override
    public void onEvokeResult(AuthType source, Status status, String errMsg) {
        if (source == AuthType.APP_PAY) {
            onAppPayResult(status, errMsg);
        }
    }

    public void onAppPayResult(Status status, String orderInfo) {
    }
}
