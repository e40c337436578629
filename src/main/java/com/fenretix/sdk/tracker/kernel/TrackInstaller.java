package com.fenretix.sdk.tracker.kernel;

import android.content.Context;


import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.tracker.kernel.db.TrackSQLite;
import com.fenretix.utils.ContentProviderInstaller;

/**
 * Declared as a ContentProvider so that the tracker starts with the app: it keeps the application
 * context, opens the tracker database and starts the tracking service. It serves no data.
 */
public class TrackInstaller extends ContentProviderInstaller {

    private static Context appContext;

    public static Context getApplicationContext() {
        return appContext;
    }

    @Override
    public boolean onCreate() {
        appContext = getContext().getApplicationContext();
        TrackSQLite.INSTANCE.onCreate(appContext);
        BaseTrackService.startServiceIfNotRunning(appContext, UserBehaviorTrackService.class);
        return true;
    }
}
