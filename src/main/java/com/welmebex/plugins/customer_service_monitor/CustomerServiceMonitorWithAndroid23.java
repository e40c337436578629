/*
 * Watches the MediaStore image tables and, when the newest image looks like a screenshot, calls
 * triggerCallbackWithLaunchFlutterCustomerServicePage from the base class. setup registers two
 * content observers on one shared background handler, plus a lifecycle listener; destroy removes
 * all three. The external-table observer first checks the read-media-images permission on the top
 * activity's UI thread. If the permission is missing, it starts at most one request at a time,
 * guarded by a volatile flag that the lifecycle listener clears when that activity finishes. The
 * check chooses a query form by SDK level, reads only the newest row, and tests its file path
 * against the screenshot directories and its relative path and display name against keywords.
 */
package com.welmebex.plugins.customer_service_monitor;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.fenretix.permissions.PermissionSettings;
import com.fenretix.permissions.PermissionUtils;
import com.fenretix.utils.EhkInstaller;
import com.fenretix.utils.staruct.ActivityLifecycleCallbacksAdapter;
import com.fenretix.utils.extentions.AndroidX;

import io.flutter.app.FlutterApplication;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomerServiceMonitorWithAndroid23 extends BaseCustomerServiceMonitor {

    /**
     * Static, so every monitor instance delivers observer callbacks on this one background thread.
     */
    private static final HandlerThread handlerThread = new HandlerThread("CustomerServiceMonitorWithAndroid33", Process.THREAD_PRIORITY_BACKGROUND);

    static {
        // The thread is started before the handler below is built, because a Handler needs the
        // thread's looper, which is only ready once the thread runs; static initializers run in
        // this textual order.
        handlerThread.start();
    }

    private static final Handler handler = new Handler(handlerThread.getLooper());

    /**
     * Prefixes matched with startsWith against the DATA path: if the storage root were
     * /storage/emulated/0, a file at /storage/emulated/0/DCIM/Screenshots/a.png would match the
     * second entry.
     */
    private static final String[] DIRS = new String[]{
            Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots",
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Screenshots"
    };

    /**
     * Matched with contains against a lowercased name, so "Screenshot_001.png" becomes
     * "screenshot_001.png" and hits "screenshot"; any name merely containing "snap" also matches.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "snap", "截屏"};
    /**
     * DATA carries the file path tested against DIRS, and DATE_ADDED is the column the queries
     * sort on to find the newest row.
     */
    private static final String[] MEDIA_PROJECTIONS = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
    /**
     * Requested only on Android 10 (Q) and later, where the RELATIVE_PATH column exists.
     */
    private static final String[] MEDIA_PROJECTIONS_EXTRA = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH};

    private final ContentResolver contentResolver;

    /**
     * Runs on the shared handler thread; a null URI is dropped because the check needs a URI to
     * query.
     */
    private final ContentObserver INTERNAL_CONTENT_OBSERVER = new ContentObserver(handler) {

        @RequiresApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            super.onChange(selfChange, uri);
            if (uri == null) return;
            handleMediaContentChangeCompat(uri);
        }
    };

    /**
     * True while a permission request is open, so further change notifications are dropped instead
     * of stacking requests; volatile because the UI thread writes it and the handler thread reads
     * it.
     */
    private  volatile boolean isShowFloatingWindowWithPermissionRequest  ;
    private final ContentObserver EXTERNAL_CONTENT_OBSERVER = new ContentObserver(handler) {

        @RequiresApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            super.onChange(selfChange, uri);
            if (uri == null) return;
            // The top activity is stored on every notification, even while a request is pending,
            // so the lifecycle listener can compare the finishing activity against it.
            final Activity topActivity = EhkInstaller.getTopActivity();
            activity = topActivity;
            if(isShowFloatingWindowWithPermissionRequest)return;

            if (topActivity != null && !topActivity.isFinishing()) {
                // The permission check, any request and the later query all run on the activity's
                // UI thread from here on, not on the handler thread.
                topActivity.runOnUiThread(()->{
                    //this operation is on ui thread
                    boolean checkPermission = PermissionSettings.INSTANCE.checkPermission(topActivity, PermissionUtils.getReadMediaImagesPermissionList());
                    if (checkPermission) {
                        handleMediaContentChangeCompat(uri);
                    }else {
                        // When AndroidX.isVivoDevice() returns true, nothing is requested and this
                        // change is simply dropped.
                        if(AndroidX.isVivoDevice()){
                            // vivo devices: the permission is not requested here
                        }else if(!isShowFloatingWindowWithPermissionRequest){
                            isShowFloatingWindowWithPermissionRequest = true;
                            CustomerServiceMonitorPermissionEx.INSTANCE.requestStorage2(topActivity, (result)-> {
                                // The flag is cleared whatever the result, so the next change can
                                // ask again; on a grant the same URI is processed.
                                isShowFloatingWindowWithPermissionRequest = false;
                                if (result){
                                    handleMediaContentChangeCompat(uri);
                                }
                            });
                        }
                    }
                });
            }

        }
    };
    private  Activity activity;
    /**
     * If the stored activity stops while finishing, the flag is cleared so that a request lost
     * with its activity does not block all later notifications.
     */
    private final ActivityLifecycleCallbacksAdapter activityLifecycleCallbacksAdapter = new ActivityLifecycleCallbacksAdapter() {
        @Override
        public void onActivityStopped(@NonNull Activity activity1) {
            if(activity!=null && activity== activity1 &&  activity1.isFinishing()){
                isShowFloatingWindowWithPermissionRequest = false;
            }
        }
    };

    /**
     * The application's resolver is used so observer registration does not depend on any single
     * activity.
     */
    public CustomerServiceMonitorWithAndroid23(FlutterApplication application, OnLaunchFlutterCustomerServicePageCallback callback) {
        super(application, callback);
        contentResolver = application.getContentResolver();
    }

    @Override
    public void destroy() {
        super.destroy();
        contentResolver.unregisterContentObserver(INTERNAL_CONTENT_OBSERVER);
        contentResolver.unregisterContentObserver(EXTERNAL_CONTENT_OBSERVER);
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacksAdapter);
    }

    @Override
    public void setup(MethodCall call) {
        super.setup(call);
        // Unregistering before registering means repeated setup calls leave one registration each.
        contentResolver.unregisterContentObserver(INTERNAL_CONTENT_OBSERVER);
        contentResolver.unregisterContentObserver(EXTERNAL_CONTENT_OBSERVER);
        contentResolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, INTERNAL_CONTENT_OBSERVER);
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, EXTERNAL_CONTENT_OBSERVER);
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacksAdapter);
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacksAdapter);
    }

    /**
     * The Bundle form of ContentResolver.query is used from API 26 on; older releases put the
     * limit in the sort-order string instead.
     */
    private void handleMediaContentChangeCompat(@NonNull Uri uri) {
        if (Build.VERSION.SDK_INT >= 26) {
            handleMediaContentChangeWithAndroid26(uri);
        } else {
            handleMediaContentChangeWithAndroid23(uri);
        }
    }

    @RequiresApi(value = Build.VERSION_CODES.M)
    private void handleMediaContentChangeWithAndroid23(@NonNull Uri uri) {
        String uriStr = (!TextUtils.isEmpty(uri.toString())) ? uri.toString() : "";
        if (!uriStr.contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
            return;
        List<String> projectionList = new ArrayList<>(Arrays.asList(MEDIA_PROJECTIONS));
        projectionList.add(MediaStore.Images.Media.DISPLAY_NAME);
        String[] projections = projectionList.toArray(new String[]{});
        // Appending " LIMIT 1" to the sort order leaves at most the newest row by DATE_ADDED;
        // try-with-resources closes the cursor on every exit.
        try (Cursor cursor = contentResolver.query(uri, projections, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC" + " LIMIT 1")) {
            if (cursor == null) return;
            // Only the first row is examined, and an empty cursor does nothing.
            if (cursor.moveToFirst()) {
                // Each check sits in its own try so that a missing column, where
                // getColumnIndexOrThrow throws, only skips that check and falls through to the
                // next one.
                try {
                    String pathValue = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    for (String dir : DIRS) {
                        if (!TextUtils.isEmpty(pathValue) && pathValue.startsWith(dir)) {
                            triggerCallbackWithLaunchFlutterCustomerServicePage();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String displayNameValue = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    for (String keyword : KEYWORDS) {
                        if (!TextUtils.isEmpty(displayNameValue) && displayNameValue.toLowerCase().contains(keyword)) {
                            triggerCallbackWithLaunchFlutterCustomerServicePage();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(value = Build.VERSION_CODES.O)
    private void handleMediaContentChangeWithAndroid26(@NonNull Uri uri) {
        String uriStr = (!TextUtils.isEmpty(uri.toString())) ? uri.toString() : "";
        if (!uriStr.contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
            return;
        // The cursor is sorted on DATE_ADDED with offset 0 and limit 1, so it holds at most the
        // newest row.
        Bundle queryArgs = new Bundle();
        queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, 1);//ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.Media.DATE_ADDED});
        queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 0);
        queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);

        List<String> projectionList = new ArrayList<>(Arrays.asList(MEDIA_PROJECTIONS));
        // On API 26–28, RELATIVE_PATH is not requested, so the relative-path check below throws,
        // is caught, and the display-name check decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            projectionList.addAll(Arrays.asList(MEDIA_PROJECTIONS_EXTRA));
        else
            projectionList.add(MediaStore.Images.Media.DISPLAY_NAME);
        String[] projections = projectionList.toArray(new String[]{});

        try (Cursor cursor = contentResolver.query(uri, projections, queryArgs, null)) {
            if (cursor == null) return;
            if (cursor.moveToFirst()) {
                try {
                    String pathValue = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    for (String dir : DIRS) {
                        if (!TextUtils.isEmpty(pathValue) && pathValue.startsWith(dir)) {
                            triggerCallbackWithLaunchFlutterCustomerServicePage();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A relative path such as "Pictures/Screenshots/" lowercases to
                    // "pictures/screenshots/" and matches "screenshot".
                    String relativePathValue = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH));
                    for (String keyword : KEYWORDS) {
                        if (!TextUtils.isEmpty(relativePathValue) && relativePathValue.toLowerCase().contains(keyword)) {
                            triggerCallbackWithLaunchFlutterCustomerServicePage();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String displayNameValue = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    for (String keyword : KEYWORDS) {
                        if (!TextUtils.isEmpty(displayNameValue) && displayNameValue.toLowerCase().contains(keyword)) {
                            triggerCallbackWithLaunchFlutterCustomerServicePage();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
