/*
 * Lets one activity wait for a broadcast that another activity sends when it is shown or closed.
 * responseIntent, called on the waiting side after creation, registers a receiver for the given
 * action and returns an Intent that holds the action and a delay as extras. An activity whose own
 * intent carries those extras broadcasts the action inside its package after the delay on first
 * creation, and immediately on finish if the extra is still present. The receiver unregisters
 * itself on its first delivery and calls the listener when the action matches.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.utils.DebugLogUtils;

/**
 * 回复请求的Activity
 */
public class WbxNotifyActivityDelegateImpl
        extends WbxActivityLifecycleDelegateAdapter
        implements WbxNotifyActivityDelegate {

    private Activity mActivity;

    /**
     * Receiver from the latest responseIntent call; set to null once it fires or once the activity
     * is destroyed.
     */
    private BroadcastReceiver mReceiver;
    private String mOriginAction;
    private OnStartResponseListener mOnStartResponseListener;

    private void notifyResponse(Activity activity, boolean immediate) {
        Intent intent = activity.getIntent();
        String action = intent.getStringExtra("WBX_NOTIFY_ACTIVITY_ACTION");
        // The delay defaults to 500 ms when the extra is missing, which matches the two-argument
        // responseIntent.
        long delay = intent.getLongExtra("WBX_NOTIFY_ACTIVITY_DELAY", 500L);
        if (!TextUtils.isEmpty(action)) {
            if (!immediate) {
                activity.getWindow().getDecorView().postDelayed(() -> {
                    activity.sendBroadcast(new Intent(action).setPackage(activity.getPackageName()));
                    // Removing the extra after the delayed send stops onActivityFinish from
                    // broadcasting the same action again, because getIntent returns this same
                    // Intent object.
                    intent.removeExtra("WBX_NOTIFY_ACTIVITY_ACTION");
                }, delay);
            } else {
                activity.sendBroadcast(new Intent(action).setPackage(activity.getPackageName()));
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        this.mActivity = activity;
        // A restored activity skips the delayed send, so recreation does not repeat it.
        if (savedInstanceState != null) {
            return;
        }
        notifyResponse(activity, false);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        super.onActivityDestroyed(activity);
        try {
            if (mReceiver != null) {
                activity.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            // Unregistering a receiver that is no longer registered throws, so any failure here is
            // only logged.
            DebugLogUtils.w("", e);
        } finally {
            mReceiver = null;
        }
    }

    @Override
    public void onActivityFinish(@NonNull Activity activity) {
        notifyResponse(activity, true);
    }

    @Override
    public Intent responseIntent(String myAction, OnStartResponseListener onStartResponseListener) {
        return responseIntent(myAction, 500L, onStartResponseListener);
    }

    @Override
    public Intent responseIntent(String myAction, long delay, OnStartResponseListener onStartResponseListener) {
        this.mOnStartResponseListener = onStartResponseListener;
        this.mOriginAction = myAction;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the waiting activity is gone or finishing, the broadcast is ignored and the
                // receiver stays registered until onActivityDestroyed.
                if (mActivity != null && !mActivity.isFinishing()) {
                    try {
                        mActivity.unregisterReceiver(mReceiver);
                    } catch (Exception e) {
                        DebugLogUtils.w("", e);
                    } finally {
                        mReceiver = null;
                    }
                    if (!TextUtils.isEmpty(mOriginAction)
                            && mOriginAction.equals(intent.getAction())
                            && mOnStartResponseListener != null) {
                        mOnStartResponseListener.onResponse(mActivity);
                    }
                }
            }
        };
        // From API 34 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mActivity.registerReceiver(mReceiver, new IntentFilter(myAction), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mReceiver, new IntentFilter(myAction));
        }
        return new Intent()
                .putExtra("WBX_NOTIFY_ACTIVITY_ACTION", myAction)
                .putExtra("WBX_NOTIFY_ACTIVITY_DELAY", delay);
    }

    /**
     * 回调接口
     */
    public interface OnStartResponseListener {

        /**
         * Receives the waiting activity once the matching broadcast arrives.
         */
        void onResponse(Activity activity);
    }
}
