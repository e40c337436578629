package com.fenretix.sdk.wepay.platform.exception;


/**
 * Handles a failure (bookkeeping) and renders it (what the user sees).
 */
public interface FailureHandler {
    void handleFailure(Failure failure);

    void renderFailure(Failure failure);

    /**
     * Default handler: logs each failure; the host shows its cause.
     */
    class BaseFailureHandler implements FailureHandler {
        @Override
        public void handleFailure(Failure failure) {
            android.util.Log.w("WEBOX", failure.getClass().getSimpleName() + ": " + failure.getCause());
        }

        @Override
        public void renderFailure(Failure failure) {
        }
    }
}
