/*
 * Holds one set of customer-service fields (a URL, user, wallet, merchant and phone identifiers,
 * and a remark) read from a Flutter method call, and hands them out as an immutable
 * CustomerServiceData snapshot. setup fills the fields and increments counter, while destroy
 * resets counter to zero. triggerCallbackWithLaunchFlutterCustomerServicePage debounces launch
 * requests through a Handler so that a burst of triggers makes only one onLaunch call on the
 * callback. A static Activity class reference is kept apart from any instance, so every monitor
 * sees the same value.
 */
package com.welmebex.plugins.customer_service_monitor;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import io.flutter.app.FlutterApplication;
import io.flutter.plugin.common.MethodCall;

public class BaseCustomerServiceMonitor implements CustomerServiceMonitor {
    public static final String TAG = "CustomerServiceMonitor";
    /**
     * Static, so setFlutterMainActivityClass affects all instances and is not cleared by destroy.
     */
    public static Class<? extends Activity> flutterMainActivityClass;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the monitor, and the
     * delayed launch runs on that thread.
     */
    private final Handler HANDLER = new Handler();
    /**
     * Counts setup calls since construction or the last destroy; this class only increments and
     * resets it.
     */
    protected int counter = 0;
    protected FlutterApplication application;
    private String url;
    private String userId;
    private String walletId;
    private String merchantId;
    private String phoneNumber;
    private String remark;
    private final OnLaunchFlutterCustomerServicePageCallback callback;

    public BaseCustomerServiceMonitor(FlutterApplication application, OnLaunchFlutterCustomerServicePageCallback callback) {
        this.application = application;
        this.callback = callback;
    }

    /**
     * Yields "" instead of null when the key is absent or its value is not a String, such as a
     * number, so every field set by setup is non-null.
     */
    private String getStringValue(MethodCall call, String key) {
        if (call.hasArgument(key)) {
            Object object = call.argument(key);
            if (object instanceof String) {
                return (String) object;
            }
        }
        return "";
    }

    public static void setFlutterMainActivityClass(Class<? extends Activity> clazz) {
        BaseCustomerServiceMonitor.flutterMainActivityClass = clazz;
    }

    @Override
    public void destroy() {
        counter = 0;
    }

    @Override
    public CustomerServiceData getData() {
        return new CustomerServiceData(url, userId, walletId, merchantId, phoneNumber, remark);
    }
    @Override
    public void setup(MethodCall call) {
        counter++;
        this.url = getStringValue(call, "url");
        this.userId = getStringValue(call, "userId");
        this.walletId = getStringValue(call, "walletId");
        this.merchantId = getStringValue(call, "merchantId");
        this.phoneNumber = getStringValue(call, "phoneNumber");
        this.remark = getStringValue(call, "remark");
    }

    /**
     * One shared Runnable instance is needed so removeCallbacks can find and drop a pending post
     * of it.
     */
    private final Runnable LAUNCH_FLUTTER_CUSTOMER_SERVICE_PAGE_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            String.format("triggerCallbackWithLaunchFlutterCustomerServicePage with Android-%d", Build.VERSION.SDK_INT);
            BaseCustomerServiceMonitor.this.callback.onLaunch();
        }
    };

    public void triggerCallbackWithLaunchFlutterCustomerServicePage() {
        // Removing the pending run before posting restarts the 300 ms window: triggers at 0 ms and
        // 200 ms give a single onLaunch at about 500 ms.
        HANDLER.removeCallbacks(LAUNCH_FLUTTER_CUSTOMER_SERVICE_PAGE_RUNNABLE);
        HANDLER.postDelayed(LAUNCH_FLUTTER_CUSTOMER_SERVICE_PAGE_RUNNABLE, 300L);
    }
}
