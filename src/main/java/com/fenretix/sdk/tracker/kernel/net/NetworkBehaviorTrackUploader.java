package com.fenretix.sdk.tracker.kernel.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.fenretix.sdk.tracker.NetworkBehaviorTrackService;
import com.fenretix.sdk.tracker.kernel.BaseBehaviorUploadPolicy;
import com.fenretix.sdk.tracker.kernel.TimerReceiver;
import com.fenretix.sdk.tracker.kernel.TrackReportService;
import com.fenretix.sdk.tracker.kernel.db.TrackSQLit;
import com.fenretix.sdk.wepay.network.WbxNetwork;
import com.fenretix.sdk.wepay.utils.LogUtil;

import java.util.HashMap;

/**
 * Uploads the network behaviour rows: a repeating alarm wakes it through TimerReceiver, and each wake sends one
 * batch of pending rows and marks them uploaded.
 */
public final class NetworkBehaviorTrackUploader extends BaseBehaviorUploadPolicy {

    public static final NetworkBehaviorTrackUploader INSTANCE = new NetworkBehaviorTrackUploader();

    private static final long INTERVAL = 15 * 60 * 1000L;

    private final Handler handler;
    private boolean scheduled;

    private NetworkBehaviorTrackUploader() {
        HandlerThread thread = new HandlerThread(":" + getClass().getSimpleName(), android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public Intent createReceiverIntent(Context context) {
        return new Intent(TimerReceiver.ACTION_UPLOAD_NETWORK_BEHAVIOR_TIMER(context)).setClass(context, TimerReceiver.class);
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
        HashMap<String, Object> params = buildReportParams(NetworkBehaviorTrackService.CATE, getMaxUploadCount());
        if (params.isEmpty()) return;
        try {
            handleUploadResponse(WbxNetwork.getInstance().getOIO().create(TrackReportService.class).report(params).execute(),
                    count -> LogUtil.d("uploaded: " + count));
            TrackSQLit.INSTANCE.deleteByUploaded();
        } catch (Exception e) {
            LogUtil.d("upload failed: " + e);
        }
    }
}
