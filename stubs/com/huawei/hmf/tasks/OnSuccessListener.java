/*
 * Stand-in for Huawei HMS's com.huawei.hmf.tasks.OnSuccessListener (HMS Core SDK, not served).
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
