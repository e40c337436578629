/*
 * Declares a single no-argument hook, onLaunch, for callers to implement.
 */
package com.welmebex.plugins.customer_service_monitor;

public interface OnLaunchFlutterCustomerServicePageCallback {
    void onLaunch();
}
