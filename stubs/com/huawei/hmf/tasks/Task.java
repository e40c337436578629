/*
 * Stand-in for Huawei HMS's com.huawei.hmf.tasks.Task (HMS Core SDK, not served): the result of an HMS
 * call, already settled when handed back; listeners are called on the main thread.
 */
package com.huawei.hmf.tasks;

import standin.push.PushDevice;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null) PushDevice.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) PushDevice.post(() -> listener.onFailure(exception));
        return this;
    }
}
