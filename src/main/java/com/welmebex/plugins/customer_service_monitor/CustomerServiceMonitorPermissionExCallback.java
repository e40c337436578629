/*
 * Receives the raw permission result state, including states beyond grant and refuse.
 */
package com.welmebex.plugins.customer_service_monitor;

import com.fenretix.sdk.wepay.platform.extensions.PermissionExResultState;

public interface CustomerServiceMonitorPermissionExCallback {
    void onPermissionState(PermissionExResultState state);
}
