package com.fenretix.sdk.wepay.platform.extensions;

/**
 * Result state of <code>IPermissionEx::request()</code>.
 */
public enum PermissionExResultState {
    /**
     * Idle permission ex result state.
     */
    IDLE,
    /**
     * Grant permission ex result state.
     */
    GRANT,
    /**
     * Continues permission ex result state.
     */
    CONTINUES,
    /**
     * Crossroad permission ex result state.
     */
    CROSSROAD,
    /**
     * Refuse permission ex result state.
     */
    REFUSE
}
