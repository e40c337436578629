/*
 * On API 34 and later, this monitor detects screenshots through Activity screen-capture callbacks
 * instead of watching media. setup registers one shared callback with the current top activity and
 * installs a lifecycle listener that registers it with each activity created afterwards. Each
 * capture is delivered on a single-thread executor and calls
 * triggerCallbackWithLaunchFlutterCustomerServicePage. Registered activities are kept in a weak
 * set so destroy can unregister them; destroy then hands the executor to ObjectX.termination and
 * removes the listener.
 */
package com.welmebex.plugins.customer_service_monitor;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.fenretix.utils.EhkInstaller;
import com.fenretix.utils.staruct.ActivityLifecycleCallbacksAdapter;
import com.fenretix.utils.extentions.ObjectX;

import io.flutter.app.FlutterApplication;
import io.flutter.plugin.common.MethodCall;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RequiresApi(34)
public class CustomerServiceMonitorWithAndroid34 extends BaseCustomerServiceMonitor {

    private final ActivityLifecycleCallbacksAdapter activityLifecycleCallbacksAdapter = new ActivityLifecycleCallbacksAdapter() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            // The activity is added to the tracked set only after registration succeeds; any
            // exception is logged and the activity stays untracked.
            try {
                activity.registerScreenCaptureCallback(executor, screenCaptureCallback);
                registeredActivities.add(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            super.onActivityStopped(activity);
            // Only a stop that is part of finishing removes the callback, so an activity that
            // merely goes to the background keeps it.
            if (activity.isFinishing()) {
                registeredActivities.remove(activity);
                try {
                    activity.unregisterScreenCaptureCallback(screenCaptureCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * The system delivers onScreenCaptured on this executor, so trigger calls run off the main
     * thread, one at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Weak keys let an activity that is garbage collected drop out of the set without an explicit
     * remove.
     */
    private final Set<Activity> registeredActivities = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * One callback instance is shared by all activities, which is why each unregister call can
     * pass this same object.
     */
    private final Activity.ScreenCaptureCallback screenCaptureCallback = new Activity.ScreenCaptureCallback() {
        @Override
        public void onScreenCaptured() {
            triggerCallbackWithLaunchFlutterCustomerServicePage();
        }
    };

    public CustomerServiceMonitorWithAndroid34(FlutterApplication application, OnLaunchFlutterCustomerServicePageCallback callback) {
        super(application, callback);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The current top activity and every other registered activity are unregistered here.
        Activity activity = EhkInstaller.getTopActivity();
        if (activity != null) {
            try {
                activity.unregisterScreenCaptureCallback(screenCaptureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Iterates over an array copy, so clearing or weak-key removal cannot disturb the loop.
        for (Activity registered : registeredActivities.toArray(new Activity[0])) {
            try {
                registered.unregisterScreenCaptureCallback(screenCaptureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        registeredActivities.clear();
        ObjectX.termination(executor);
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacksAdapter);
    }

    @Override
    public void setup(MethodCall call) {
        super.setup(call);
        Activity activity = EhkInstaller.getTopActivity();
        if (activity != null) {
            try {
                // Unregistering first keeps repeated setup calls from registering the callback
                // twice on the same activity.
                activity.unregisterScreenCaptureCallback(screenCaptureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                activity.registerScreenCaptureCallback(executor, screenCaptureCallback);
                registeredActivities.add(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The same remove-then-add order keeps exactly one registration of the listener across
        // repeated setup calls.
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacksAdapter);
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacksAdapter);
    }
}
