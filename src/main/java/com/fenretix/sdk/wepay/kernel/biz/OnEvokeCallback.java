package com.fenretix.sdk.wepay.kernel.biz;

import com.fenretix.sdk.wepay.interfaces.Status;

/**
 * Receives the result a screen reports for its business.
 */
public interface OnEvokeCallback {

    void onCallback(Status status, String message);
}
