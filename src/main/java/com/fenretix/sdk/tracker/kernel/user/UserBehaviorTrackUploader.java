package com.fenretix.sdk.tracker.kernel.user;

import android.content.Context;
import android.content.Intent;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.tracker.kernel.BehaviorTrackUploader;
import com.fenretix.sdk.tracker.kernel.TimerReceiver;

/**
 * Uploads the user behaviour rows on the alarm of its own TimerReceiver action.
 */
public final class UserBehaviorTrackUploader extends BehaviorTrackUploader {

    public static final UserBehaviorTrackUploader INSTANCE = new UserBehaviorTrackUploader();

    private UserBehaviorTrackUploader() {
        super(UserBehaviorTrackService.CATE);
    }

    @Override
    public Intent createReceiverIntent(Context context) {
        return new Intent(TimerReceiver.ACTION_UPLOAD_USER_BEHAVIOR_TIMER(context)).setClass(context, TimerReceiver.class);
    }
}
