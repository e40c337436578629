package com.fenretix.sdk.wepay.platform.app;

/**
 * Shows or hides the loading tip of a screen.
 */
public interface HandlerLoading {
    void handlerLoading(boolean isLoading);
}
