package com.fenretix.sdk.sms;

/**
 * Receives the verification code read from an incoming SMS.
 */
public interface OnSmsObserveListener {

    void onSmsResult(CharSequence code);
}
