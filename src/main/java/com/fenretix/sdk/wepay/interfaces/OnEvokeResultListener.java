package com.fenretix.sdk.wepay.interfaces;

/**
 * Receives the outcome of an evoked business.
 */
public interface OnEvokeResultListener {

    void onEvokeResult(AuthType source, Status status, String errMsg);
}
