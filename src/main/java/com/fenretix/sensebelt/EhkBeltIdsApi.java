/*
 * Wraps the static BeltIdsApi calls in a single enum instance and records a usage status that is
 * broadcast to registered listeners. initialize broadcasts INITIALIZING, then makes up to four
 * attempts before reporting INIT_SUCCESS or INIT_FAIL. release broadcasts RELEASING and counts
 * overlapping calls, so RELEASE_COMPLETE is sent only when the last of them ends. input forwards
 * frames and counts them.
 */
package com.fenretix.sensebelt;

import com.sensetime.belt.BeltIdsApi;
import com.sensetime.belt.Frame;
import com.sensetime.belt.LabelId;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Single instance INSTANCE wraps BeltIdsApi and broadcasts its usage status to the registered listeners.
 */
public enum EhkBeltIdsApi {
    INSTANCE;

    private static final String TAG = "EHK-BALTIDS-DELEGATE";
    /**
     * Keeps registration order for callbacks, and adding the same listener twice has no effect;
     * the synchronized methods guard it.
     */
    private final LinkedHashSet<EhkBeltIdsUsageStatusListener> listeners = new LinkedHashSet<>();

    /**
     * Recurses with retryCount minus one after each failure, so the starting value of 3 allows
     * four calls to BeltIdsApi.initialize.
     */
    private int initializeInternal(
            LabelId labelId,
            String appId,
            String apiKey,
            BeltIdsApi.Callback callback,
            int retryCount) {

        int errCode = BeltIdsApi.initialize(labelId, appId, apiKey, callback);

        // Failed attempts before the last broadcast nothing and are retried at once, with no
        // delay.
        if (errCode != 0 && retryCount > 0) {
            new StringBuilder()
                    .append("人像认证初始化失败,错误码：")
                    .append(errCode)
                    .append(", 重新初始化,剩余次数：")
                    .append(retryCount);
            return initializeInternal(labelId, appId, apiKey, callback, retryCount - 1);
        }
        // Reached with a nonzero code only after retryCount has reached 0.
        if (errCode != 0) {
            triggerCallback(EhkBeltIdsUsageStatus.INIT_FAIL);
            new StringBuilder()
                    .append("人像认证初始化失败,人像服务终止,错误码：")
                    .append(errCode);


        } else {
            triggerCallback(EhkBeltIdsUsageStatus.INIT_SUCCESS);
            // The frame counter restarts after each successful initialization.
            inputTimes = 0;
            final String version = BeltIdsApi.getVersion();
            String.format("BeltIds(%s) initialize success", version);
        }
        return errCode;
    }

    public int initialize(LabelId labelId, String appId, String appKey, BeltIdsApi.Callback callback) {
        // Runs on the caller's thread and returns only after success or after the last attempt
        // fails.
        triggerCallback(EhkBeltIdsUsageStatus.INITIALIZING);
        return initializeInternal(labelId, appId, appKey, callback, 3);
    }

    private synchronized void triggerCallback(EhkBeltIdsUsageStatus mStatus) {
        this.mStatus = mStatus;
        switch (this.mStatus) {
            case INITIALIZING:
            case INIT_FAIL:
            case INIT_SUCCESS:
                // Iterating over a copy lets a listener register or unregister from inside its
                // callback without breaking this loop.
                for (EhkBeltIdsUsageStatusListener listener : new ArrayList<>(listeners)) {
                    listener.onBeltIdsStartInitialize(mStatus);
                }
                break;
            case RELEASING:
            case RELEASE_COMPLETE:
                for (EhkBeltIdsUsageStatusListener listener : new ArrayList<>(listeners)) {
                    listener.onBeltIdsStartRelease(mStatus);
                }
                break;
            // IDLE is recorded but broadcast to no listener.
            default:
                break;
        }
    }

    private int inputTimes;
    /**
     * Volatile so getUsageStatus can read it without taking the lock.
     */
    private volatile EhkBeltIdsUsageStatus mStatus = EhkBeltIdsUsageStatus.IDLE;

    public EhkBeltIdsUsageStatus getUsageStatus() {
        return this.mStatus;
    }

    public int input(Frame frame) {
        int errCode = BeltIdsApi.input(frame);
        // Wraps to 0 before incrementing, so the count goes from Integer.MAX_VALUE to 1 instead of
        // overflowing to a negative value.
        if (inputTimes == Integer.MAX_VALUE) {
            inputTimes = 0;
        }
        inputTimes++;
        if (errCode != 0) {
            new StringBuilder()
                    .append("input.hashCode = ")
                    .append(frame.hashCode())
                    .append(", times = ")
                    .append(inputTimes)
                    .append(", errCode = ")
                    .append(errCode);
        }
        return errCode;
    }

    private int releaseCounter;

    public void release() {
        synchronized (this) {
            releaseCounter++;
            triggerCallback(EhkBeltIdsUsageStatus.RELEASING);
        }
        long mills = System.currentTimeMillis();
        // Called outside the lock, so listener registration and status callbacks are not blocked
        // while the native release runs.
        BeltIdsApi.release();
        synchronized (this) {
            releaseCounter--;
            // With two overlapping releases the counter goes 2, 1, 0, so only the call that
            // finishes last broadcasts RELEASE_COMPLETE.
            if (releaseCounter == 0) {
                triggerCallback(EhkBeltIdsUsageStatus.RELEASE_COMPLETE);
            }
        }
        new StringBuilder()
                .append("release: ")
                .append(System.currentTimeMillis() - mills)
                .append("ms");
    }

    public synchronized void registerListener(EhkBeltIdsUsageStatusListener listener) {
        this.listeners.add(listener);
    }

    public synchronized void unregisterListener(EhkBeltIdsUsageStatusListener listener) {
        this.listeners.remove(listener);
    }

}
