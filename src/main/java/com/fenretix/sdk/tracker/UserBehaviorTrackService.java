package com.fenretix.sdk.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

import com.fenretix.sdk.tracker.kernel.BaseTrackService;
import com.fenretix.sdk.tracker.kernel.TrackInstaller;
import com.fenretix.sdk.tracker.kernel.db.TrackSQLite;
import com.fenretix.sdk.tracker.kernel.user.UserBehaviorTrackUploader;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.google.gson.Gson;

import java.util.Date;
import java.util.Map;

/**
 * Records what the user and the SDK do (category 1 rows of the tracker database) and keeps the
 * uploader of those rows running.
 */
public class UserBehaviorTrackService extends BaseTrackService {

    public static final int CATE = 1;
    private static final Gson gson = new Gson();

    public static void point(String event) {
        point(null, event);
    }

    public static void point(String source, String event) {
        point(source, event, null);
    }

    public static void point(String source, String event, Map<?, ?> params) {
        point(source, event, params, null, null);
    }

    public static void point(String source, String event, Map<?, ?> params, Map<?, ?> returnValue, Map<?, ?> exception) {
        insert(CATE, source, event, params, returnValue, exception);
    }

    public static void clearRecord() {
        TrackSQLite.INSTANCE.deleteTableByCate(CATE);
    }

    /**
     * Deletes the rows of the given wallet, or with isEqualWalletId false those of every other
     * wallet.
     */
    public static void deleteWallet(String walletId, boolean isEqualWalletId) {
        TrackSQLite.INSTANCE.deleteByWalletId(walletId, isEqualWalletId);
    }

    public static void refreshConfigOfTracker() {
        UserBehaviorTrackUploader.INSTANCE.refreshConfigOfTracker();
    }

    /**
     * Writes one row of the given category; the method is the caller of point(...).
     */
    public static void insert(int cate, String source, String event, Map<?, ?> params, Map<?, ?> returnValue, Map<?, ?> exception) {
        Context context = TrackInstaller.getApplicationContext();
        if (context == null) return;
        String walletId = KeyStorage.getInstance().getWallet().getWalletId();
        PointInfo pointInfo = new PointInfo(0, Process.myPid(), Process.myTid(),
                String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())),
                context.getPackageName(), Build.MANUFACTURER + " " + Build.MODEL + " android-" + Build.VERSION.SDK_INT,
                appVersion(context), walletId, TrackSQLite.DATE_FORMAT.format(new Date()), source, event, callerMethod(),
                toJson(params), toJson(returnValue), toJson(exception), cate, walletId);
        TrackSQLite.INSTANCE.insert(pointInfo, id -> DebugLogUtils.d("TRACKER", "point " + id + ": " + event, null));
    }

    private static String toJson(Map<?, ?> map) {
        if (map == null) return null;
        try {
            return gson.toJson(map);
        } catch (Exception e) {
            return String.valueOf(map);
        }
    }

    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first frame outside the tracker classes.
     */
    private static String callerMethod() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().startsWith("com.fenretix.sdk.tracker")) {
                return element.getClassName() + "#" + element.getMethodName();
            }
        }
        return null;
    }

    /**
     * The service only keeps the tracker running; it serves no binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
