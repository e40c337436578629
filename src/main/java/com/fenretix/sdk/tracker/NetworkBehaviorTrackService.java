package com.fenretix.sdk.tracker;

import android.content.Intent;
import android.os.IBinder;

import com.fenretix.sdk.tracker.kernel.BaseTrackService;
import com.fenretix.sdk.tracker.kernel.db.TrackSQLite;
import com.fenretix.sdk.tracker.kernel.net.NetworkBehaviorTrackUploader;

import java.util.Map;

/**
 * Records network failures (category 2 rows of the tracker database) and keeps their uploader
 * running.
 */
public class NetworkBehaviorTrackService extends BaseTrackService {

    public static final int CATE = 2;

    public static void point(String event, Map<?, ?> params) {
        UserBehaviorTrackService.insert(CATE, null, event, params, null, null);
    }

    public static void clearRecord() {
        TrackSQLite.INSTANCE.deleteTableByCate(CATE);
    }

    public static void deleteWallet(String walletId, boolean isEqualWalletId) {
        TrackSQLite.INSTANCE.deleteByWalletId(walletId, isEqualWalletId);
    }

    public static void refreshConfigOfTracker() {
        NetworkBehaviorTrackUploader.INSTANCE.refreshConfigOfTracker();
    }

    /**
     * The service only keeps the tracker running; it serves no binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
