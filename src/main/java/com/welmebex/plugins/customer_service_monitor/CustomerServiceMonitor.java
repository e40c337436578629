/*
 * Monitor contract: setup from a Flutter call, read data, destroy.
 */
package com.welmebex.plugins.customer_service_monitor;

import io.flutter.plugin.common.MethodCall;

public interface CustomerServiceMonitor {
    void destroy();
    CustomerServiceData getData();
    void setup(MethodCall call);
}
