package com.fenretix.utils;

/**
 * Whole-app lifecycle events, as {@link EhkInstaller} sees them from the activities.
 */
public interface AppLifecycleCallbacks {
    /** The first activity of the process is created. */
    void onAppBoot();

    /** An activity comes to the front while none was started. */
    void onAppForeground();

    /** The last started activity stops. */
    void onAppBackground();

    /** The last activity is destroyed. */
    void onAppTermination();
}
