/*
 * Declares the callbacks an activity forwards to each of its mixin delegates: the usual lifecycle
 * and result events, init-view, finish and transition hooks, and a back-press query whose supplier
 * links the delegates into a chain.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.utils.annotation.Description;
import com.fenretix.utils.function.Supplier;

/**
 * For the back-press query, an implementation defers by calling the supplier and returning its
 * value. Returning without calling it decides the answer for all the delegates after it in the
 * helper's chain.
 */
public interface WbxActivityLifecycleDelegate {
    /**
     * 是否拦截Activity的返回事件, true:拦截, false:不拦截
     */
    @Description("是否拦截Activity的返回事件, true:拦截, false:不拦截")
    boolean handleActivityBackPressed(@NonNull Activity activity, Supplier<Boolean> superHandleActivityBackPressed);

    void onActivityBackPressed(@NonNull Activity activity);

    void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState);

    void onActivityDestroyed(@NonNull Activity activity);

    void onActivityFinish(@NonNull Activity activity);

    void onActivityInitView(@NonNull Activity activity);

    void onActivityInitViewData(@NonNull Activity activity, @Nullable Bundle savedInstanceState);

    void onActivityNewIntent(@NonNull Activity activity, Intent intent);

    void onActivityOverridePendingTransition(@NonNull Activity activity, int enterAnim, int exitAnim);

    void onActivityPaused(@NonNull Activity activity);

    void onActivityRestoreInstanceState(@NonNull Activity activity, @NonNull Bundle savedInstanceState);

    void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data);

    void onActivityResumed(@NonNull Activity activity);

    void onActivitySaveInstanceState(@NonNull Activity activity, @Nullable Bundle outState);

    void onActivityStarted(@NonNull Activity activity);

    void onActivityStopped(@NonNull Activity activity);
}
