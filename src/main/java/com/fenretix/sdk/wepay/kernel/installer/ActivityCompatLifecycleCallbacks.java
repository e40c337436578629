package com.fenretix.sdk.wepay.kernel.installer;

import android.app.Activity;

/**
 * Activity lifecycle events that WbxContext hands on; each method does nothing unless overridden.
 */
public interface ActivityCompatLifecycleCallbacks {

    default void onActivityCreated(Activity activity) {
    }

    default void onActivityStarted(Activity activity) {
    }

    default void onActivityResumed(Activity activity) {
    }

    default void onActivityPaused(Activity activity) {
    }

    default void onActivityStopped(Activity activity) {
    }

    default void onActivityDestroyed(Activity activity) {
    }
}
