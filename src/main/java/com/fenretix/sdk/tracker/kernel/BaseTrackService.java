/*
 * Starts a tracking service only when it is not already running, and ties each service's lifecycle
 * to the TrackSQLite database. One static worker thread and handler are shared by every subclass.
 * The running-service scan runs on that thread, and startService itself is posted to the main
 * thread.
 */
package com.fenretix.sdk.tracker.kernel;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.tracker.kernel.db.TrackSQLite;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Objects;

public abstract class BaseTrackService extends Service {

    public static Reference<Context> contextRef;

    public static HandlerThread workerThread;
    public static Handler workerHandler;

    public static void removeCallbacks() {
        if (workerHandler != null) {
            // Dropping every pending message also discards an earlier start request still waiting
            // in the queue.
            workerHandler.removeCallbacksAndMessages(null);
        }
    }

    public static void startServiceIfNotRunning(final Context context, @NonNull final Class<?> cls) {
        removeCallbacks();
        if (workerThread == null) {
            workerThread = new HandlerThread(":" + cls.getCanonicalName(), android.os.Process.THREAD_PRIORITY_BACKGROUND);
            workerThread.start();
        }
        if (workerHandler == null) {
            workerHandler = new Handler(workerThread.getLooper());
        }

        // If the class is found among the running services nothing is started; otherwise
        // startService is posted to the main looper.
        workerHandler.post(() -> {
            for (ActivityManager.RunningServiceInfo runningServiceInfo :
                    ((ActivityManager) context.getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                if (!workerThread.isAlive()) {
                    return;
                }
                if (Objects.equals(cls.getCanonicalName(), runningServiceInfo.service.getClassName())) {
                    removeCallbacks();
                    return;
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    context.startService(new Intent(context, cls));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Clears the queue whether or not startService threw.
                    removeCallbacks();
                }
            });
        });
    }

    public static Reference<Context> getReferenceContext() {
        return contextRef;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and it then
        // delivers a null intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (this instanceof UserBehaviorTrackService) {
            // Only a UserBehaviorTrackService instance is exposed; as a SoftReference, it may be
            // cleared under memory pressure.
            contextRef = new SoftReference<>(this);
        }
        // Must run before any TrackSQLite task touches the database, since this call sets its
        // helper.
        TrackSQLite.INSTANCE.onCreate(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TrackSQLite.INSTANCE.onDestroy();
    }
}
