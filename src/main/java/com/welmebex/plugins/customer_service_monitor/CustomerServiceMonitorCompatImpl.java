/*
 * Picks a monitor implementation by Android version and wraps it, adding the popup that opens the
 * customer service web page. Lifecycle callbacks keep the most recently created or resumed
 * activity, which the implementation's callback and launchCustomerService both use. When the
 * wrapped monitor fires the callback, the popup appears on the top activity, and tapping it calls
 * launchCustomerService.
 */
package com.welmebex.plugins.customer_service_monitor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.utils.EhkInstaller;
import com.fenretix.utils.staruct.ActivityLifecycleCallbacksAdapter;

import io.flutter.app.FlutterApplication;
import io.flutter.plugin.common.MethodCall;

public class CustomerServiceMonitorCompatImpl implements CustomerServiceMonitor {
    private final CustomerServiceMonitor impl;
    /**
     * Last activity seen in onActivityCreated or onActivityResumed; null until one of them runs,
     * and not cleared by this class.
     */
    private Activity activity;

    public CustomerServiceMonitorCompatImpl(@NonNull FlutterApplication application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter(){
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                CustomerServiceMonitorCompatImpl.this.activity = activity;
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                CustomerServiceMonitorCompatImpl.this.activity = activity;
            }
        });
        OnLaunchFlutterCustomerServicePageCallback callback = () -> {
            if (activity == null || activity.isFinishing()) return;
            // Runs on the UI thread, then skips the popup when there is no live top activity, when
            // the web page itself is on top, or when there is no data to open.
            activity.runOnUiThread(()->{
                Activity top = EhkInstaller.getTopActivity();
                if (top == null || top.isFinishing()) return;
                if (top.getClass() == CustomerServiceWebActivity.class) return;
                if (TextUtils.isEmpty(getData().getData())) return;
                new CustomerServiceLaunchWindow(top, view -> {
                    if (top.isFinishing()) return;
                    top.runOnUiThread(this::launchCustomerService);
                });
            });
        };
        // UPSIDE_DOWN_CAKE is API 34; older versions use the other implementation, and both get
        // the same callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) impl = new CustomerServiceMonitorWithAndroid34(application, callback);
        else impl = new CustomerServiceMonitorWithAndroid23(application, callback);
    }

    @Override
    public void destroy() {
        impl.destroy();
    }

    @Override
    public CustomerServiceData getData() {
        return impl.getData();
    }

    public void launchCustomerService() {
        CustomerServiceData data = getData();
        if (TextUtils.isEmpty(data.getData())) return;
        // Opens the page from the tracked activity, not the top activity the popup was shown on.
        CustomerServiceWebActivity.toHere(activity, data);
    }

    @Override
    public void setup(MethodCall methodCall) {
        impl.setup(methodCall);
    }
}
