package com.fenretix.sdk.wepay.platform.app.delegate;

public class NotFoundDelegateException extends Exception {
    public NotFoundDelegateException(String message) {
        super(message);
    }
}
