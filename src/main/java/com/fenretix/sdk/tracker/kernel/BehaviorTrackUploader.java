package com.fenretix.sdk.tracker.kernel;

import android.os.Handler;
import android.os.HandlerThread;

import com.fenretix.sdk.tracker.kernel.db.TrackSQLite;
import com.fenretix.sdk.wepay.network.WbxNetwork;
import com.fenretix.sdk.wepay.utils.LogUtil;

import java.util.HashMap;

/**
 * Uploads the rows of one point category: a repeating alarm wakes it through TimerReceiver, and each wake sends one
 * batch of pending rows and marks them uploaded.
 */
public abstract class BehaviorTrackUploader extends BaseBehaviorUploadPolicy {

    private static final long INTERVAL = 15 * 60 * 1000L;

    private final int pointCate;
    private final Handler handler;
    private boolean scheduled;

    protected BehaviorTrackUploader(int pointCate) {
        this.pointCate = pointCate;
        HandlerThread thread = new HandlerThread(":" + getClass().getSimpleName(), android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Starts the repeating upload timer, once per process.
     */
    public synchronized void refreshConfigOfTracker() {
        if (scheduled) return;
        scheduled = true;
        scheduleTimer(INTERVAL, INTERVAL);
    }

    /**
     * Queues one upload of pending rows.
     */
    public void notifyLooper() {
        handler.removeCallbacksAndMessages(null);
        handler.post(this::upload);
    }

    private void upload() {
        HashMap<String, Object> params = buildReportParams(pointCate, getMaxUploadCount());
        if (params.isEmpty()) return;
        try {
            handleUploadResponse(WbxNetwork.getInstance().getOIO().create(TrackReportService.class).report(params).execute(),
                    count -> LogUtil.d("uploaded: " + count));
            TrackSQLite.INSTANCE.deleteByUploaded();
        } catch (Exception e) {
            LogUtil.d("upload failed: " + e);
        }
    }
}
