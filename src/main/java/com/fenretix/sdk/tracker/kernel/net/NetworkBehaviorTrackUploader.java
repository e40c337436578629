package com.fenretix.sdk.tracker.kernel.net;

import android.content.Context;
import android.content.Intent;

import com.fenretix.sdk.tracker.NetworkBehaviorTrackService;
import com.fenretix.sdk.tracker.kernel.BehaviorTrackUploader;
import com.fenretix.sdk.tracker.kernel.TimerReceiver;

/**
 * Uploads the network behaviour rows on the alarm of its own TimerReceiver action.
 */
public final class NetworkBehaviorTrackUploader extends BehaviorTrackUploader {

    public static final NetworkBehaviorTrackUploader INSTANCE = new NetworkBehaviorTrackUploader();

    private NetworkBehaviorTrackUploader() {
        super(NetworkBehaviorTrackService.CATE);
    }

    @Override
    public Intent createReceiverIntent(Context context) {
        return new Intent(TimerReceiver.ACTION_UPLOAD_NETWORK_BEHAVIOR_TIMER(context)).setClass(context, TimerReceiver.class);
    }
}
