package com.fenretix.sdk.wepay.interfaces;

/**
 * Result status handed to OnEvokeResultListener. StatusBizProxy carries the same names and maps to
 * this enum by name.
 */
public enum Status {
    FAIL,
    SEND,
    PROCESS,
    SUCCESS,
    CANCEL,
    NEED_KAPTCHA
}
