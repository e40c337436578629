package com.fenretix.sdk.wepay.interfaces;

/**
 * The "result" value of the map that WalletPay.evoke returns: whether the call passed its checks.
 */
public enum EvokeResultStatus {
    SUCCESS,
    FAILED
}
