/*
 * Stand-in for Huawei HMS's com.huawei.hmf.tasks.OnFailureListener (HMS Core SDK, not served).
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
