/*
 * Runs one upload cycle for tracked points. buildReportParams reads one category's unsent rows
 * from TrackSQLite into pointInfos and turns them into request params. handleUploadResponse later
 * marks exactly that batch as uploaded, so the two must be called in that order on the same
 * instance. Subclasses supply only the broadcast Intent. scheduleTimer and cancel both wrap it in
 * the same PendingIntent with request code 200, so cancel finds the alarm that scheduleTimer set.
 */
package com.fenretix.sdk.tracker.kernel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenretix.sdk.tracker.PointInfo;
import com.fenretix.sdk.tracker.base.domain.entity.ReportEntity;
import com.fenretix.sdk.tracker.kernel.db.TrackSQLite;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sdk.wepay.utils.LogUtil;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class BaseBehaviorUploadPolicy implements UploadPolicy {

    public static final Gson gson = new Gson();
    /**
     * Holds the last batch read by buildReportParams; an early empty return there leaves the
     * previous value in place.
     */
    public List<PointInfo> pointInfos;

    public abstract Intent createReceiverIntent(Context context);

    @Override
    public void cancel() {
        LogUtil.d("### cancel timer ###");
        // From Android 12 a PendingIntent must declare mutability; each branch uses the same flag
        // as scheduleTimer so the cancel matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getAlarmManager().cancel(createAlarmIntent(PendingIntent.FLAG_MUTABLE));
        } else {
            getAlarmManager().cancel(createAlarmIntent(PendingIntent.FLAG_CANCEL_CURRENT));
        }
    }

    @Override
    public int getMaxUploadCount() {
        return 100;
    }

    public HashMap<String, Object> buildReportParams(int pointCate, int limit) {
        long localCount;
        Future<Long> queryTask = TrackSQLite.INSTANCE.getNotUploadCount(pointCate);
        // Blocks until the database thread has run the count, passing 0L as ObjectX.get's default.
        localCount = ObjectX.get(queryTask, 0L);
        DebugLogUtils.d(String.format(Locale.CHINA, "Report Task >>> %s, thread[%d], limit[%d], localCount[%d]", Looper.myLooper(), Thread.currentThread().getId(), limit, localCount));
        // Having nothing to send, or a non-positive limit, yields an empty map without reading any
        // rows.
        if (localCount <= 0 || limit <= 0) {
            return new HashMap<>();
        }
        Future<List<PointInfo>> future = TrackSQLite.INSTANCE.queryNotUploadedListByLimit(pointCate, limit);
        // Waits at most three seconds for the rows, with an empty list as the default.
        pointInfos = ObjectX.get(future, Collections.emptyList(), 3L, TimeUnit.SECONDS);
        HashMap<String, Object> params = new HashMap<>();
        params.put("isEncryption", true);
        // The points go as a single JSON string of their toVo forms, not as a nested structure.
        params.put("logs", gson.toJson(ListX.map(pointInfos, PointInfo::toVo)));
        DebugLogUtils.d("Report Task >>> " + Looper.myLooper() + ", " + params.toString());
        return params;
    }

    public void scheduleTimer(long triggerTime, long interval) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // triggerTime is a delay, not an absolute time. With triggerTime 5000 and interval
            // 60000, the first broadcast comes about 5 s from now and then roughly every minute.
            // ELAPSED_REALTIME does not wake a sleeping device.
            getAlarmManager().setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + triggerTime, interval, createAlarmIntent(PendingIntent.FLAG_MUTABLE));
        } else {
            getAlarmManager().setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + triggerTime, interval, createAlarmIntent(PendingIntent.FLAG_CANCEL_CURRENT));
        }
    }

    public boolean handleUploadResponse(Response<ReportEntity> response
            , Consumer<Integer> uploadTypeCallback) {
        // Returns true only if the response succeeded, a batch was read, the status is SUCCESS
        // (any case) and the update changed at least one row.
        if (response.isSuccess() && pointInfos != null) {
            Boolean uploaded = ObjectX.safeConvert(response.result
                            , r -> updateUploadStatus(uploadTypeCallback, r)
                            , e -> e);
            return uploaded != null && uploaded;
        }
        return false;
    }

    private Boolean updateUploadStatus(Consumer<Integer> uploadTypeCallback, ReportEntity reportEntity) {
        if (TextUtils.isEmpty(reportEntity.getStatus())) {
            return false;
        }

        if ("SUCCESS".equalsIgnoreCase(reportEntity.getStatus())) {
            Future<Integer> updateResult = TrackSQLite.INSTANCE.updateUploadType(pointInfos);
            // The callback gets the changed-row count, or -1 passed as the default; a batch of 3
            // rows yields 3 and true.
            Integer result = ObjectX.get(updateResult, -1);
            uploadTypeCallback.accept(result);
            return result > 0;
        }
        return false;
    }

    public final PendingIntent createAlarmIntent(int flags) {
        return PendingIntent.getBroadcast(TrackInstaller.getApplicationContext(),
                200, createReceiverIntent(TrackInstaller.getApplicationContext()), flags);
    }

    public final AlarmManager getAlarmManager() {
        return (AlarmManager) TrackInstaller.getApplicationContext().
                getSystemService(Context.ALARM_SERVICE);
    }
}
