package com.fenretix.utils;

import android.app.Activity;
import android.app.Application;

import com.fenretix.utils.staruct.ActivityLifecycleCallbacksAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Declared as a ContentProvider so that onCreate runs at application start: it keeps the
 * application, the stack of live activities and the app's foreground state.
 */
public class EhkInstaller extends ContentProviderInstaller {
    private static Application app;
    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();
    private static final List<AppLifecycleCallbacks> CALLBACKS = new CopyOnWriteArrayList<>();
    private static int startedCount;

    public static Application getApp() {
        return app;
    }

    public static Activity getTopActivity() {
        synchronized (ACTIVITIES) {
            return ACTIVITIES.isEmpty() ? null : ACTIVITIES.getLast();
        }
    }

    public static void addAppLifecycleCallbacks(AppLifecycleCallbacks callbacks) {
        if (callbacks != null && !CALLBACKS.contains(callbacks)) CALLBACKS.add(callbacks);
    }

    public static void removeAppLifecycleCallbacks(AppLifecycleCallbacks callbacks) {
        CALLBACKS.remove(callbacks);
    }

    /**
     * Takes the application and follows its activities; a second call with the same one does nothing.
     */
    public static void install(Application application) {
        if (application == null || application == app) return;
        app = application;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
                boolean boot;
                synchronized (ACTIVITIES) {
                    boot = ACTIVITIES.isEmpty();
                    ACTIVITIES.add(activity);
                }
                if (boot) for (AppLifecycleCallbacks it : CALLBACKS) it.onAppBoot();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (startedCount++ == 0) for (AppLifecycleCallbacks it : CALLBACKS) it.onAppForeground();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (ACTIVITIES) {
                    ACTIVITIES.remove(activity);
                    ACTIVITIES.add(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedCount > 0 && --startedCount == 0) for (AppLifecycleCallbacks it : CALLBACKS) it.onAppBackground();
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                boolean last;
                synchronized (ACTIVITIES) {
                    last = ACTIVITIES.remove(activity) && ACTIVITIES.isEmpty();
                }
                if (last) for (AppLifecycleCallbacks it : new ArrayList<>(CALLBACKS)) it.onAppTermination();
            }
        });
    }

    @Override
    public boolean onCreate() {
        install((Application) getContext().getApplicationContext());
        return true;
    }
}
