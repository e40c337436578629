/*
 * Sets up the SDK from a content provider, which the system creates during app start. Its onCreate
 * stores the application context in the static appContext and registers the provider for activity
 * lifecycle events. Each lifecycle event is then forwarded to the delegate held by WbxContext.
 * From Android Q onward the pre-callbacks do the forwarding, and below Q the ordinary callbacks
 * do, so each event reaches the delegate once on any version. PACKAGE_MANAGER, APP_INFO and
 * getApplicationContext all read appContext, so they rely on onCreate having run. The data methods
 * read and change nothing.
 */
package com.fenretix.sdk.wepay.kernel.installer;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.utils.property.Getter;
import com.fenretix.utils.property.Lazy;

public class WbxInstaller extends ContentProvider implements Application.ActivityLifecycleCallbacks {
    /**
     * Set once in onCreate to the application context. It is null until then, so any reader that
     * runs earlier gets null.
     */
    public static Context appContext;

    public static final Getter<PackageManager> PACKAGE_MANAGER = new Lazy<>(() -> appContext.getPackageManager());

    /**
     * Looks up this app's own ApplicationInfo with no extra flags. If the lookup throws
     * NameNotFoundException, the trace is printed and the getter yields null, so callers must
     * handle null.
     */
    public static final Getter<ApplicationInfo> APP_INFO = new Lazy<>(() -> {
        try {
            return appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    });

    public static Context getApplicationContext() {
        return appContext;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Below Q this post-event callback is the only route to the delegate. On Q and above the
        // same event already went through onActivityPreCreated, and this guard stops a second
        // delivery.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WbxContext.getInstance().lifecycleCallbacksDelegate.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WbxContext.getInstance().lifecycleCallbacksDelegate.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WbxContext.getInstance().lifecycleCallbacksDelegate.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // The system only invokes pre-callbacks from Android Q. On those versions the delegate
        // therefore hears of creation before the activity's own onCreate runs, and the matching
        // post-callback skips Q and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WbxContext.getInstance().lifecycleCallbacksDelegate.onActivityCreated(activity, savedInstanceState);

        }
    }

    @Override
    public void onActivityPreDestroyed(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WbxContext.getInstance().lifecycleCallbacksDelegate.onActivityDestroyed(activity);

        }
    }

    @Override
    public void onActivityPrePaused(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WbxContext.getInstance().lifecycleCallbacksDelegate.onActivityPaused(activity);

        }
    }

    @Override
    public void onActivityPreResumed(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WbxContext.getInstance().lifecycleCallbacksDelegate.onActivityResumed(activity);

        }
    }

    @Override
    public void onActivityPreStarted(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WbxContext.getInstance().lifecycleCallbacksDelegate.onActivityStarted(activity);

        }
    }

    @Override
    public void onActivityPreStopped(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WbxContext.getInstance().lifecycleCallbacksDelegate.onActivityStopped(activity);

        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WbxContext.getInstance().lifecycleCallbacksDelegate.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        // Forwarded on every API level without a guard. This class overrides no pre-save callback,
        // so this is the single path for the event.
        WbxContext.getInstance().lifecycleCallbacksDelegate.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WbxContext.getInstance().lifecycleCallbacksDelegate.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WbxContext.getInstance().lifecycleCallbacksDelegate.onActivityStopped(activity);
        }
    }

    @Override
    public boolean onCreate() {
        // Runs on the main thread during app start, before Application.onCreate, so appContext is
        // ready before app code starts.
        Context context = getContext();
        DebugLogUtils.i("onCreate");
        // Keeps the application context and casts it to Application, because registering lifecycle
        // callbacks is an Application method. This registration is what routes every later
        // activity event through the forwarding methods above.
        appContext = context.getApplicationContext();
        ((Application) appContext)
                .registerActivityLifecycleCallbacks(this);
        // Returning true tells the system the provider loaded successfully.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
