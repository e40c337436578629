/*
 * Base delegate whose callbacks all do nothing, so a subclass overrides only the events it needs.
 * Because the lifecycle interface is declared here, a subclass's own getInterfaces lists only the
 * interfaces it names itself, which is what the helper's getDelegate matches on.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.utils.function.Supplier;

public class WbxActivityLifecycleDelegateAdapter implements WbxActivityLifecycleDelegate {
    /**
     * By default a delegate defers to the next one in the chain, so a subclass that does not
     * override this never intercepts. A null supplier, as in a call from outside the helper's
     * chain, gives false.
     */
    @Override
    public boolean handleActivityBackPressed(@NonNull Activity activity, Supplier<Boolean> superHandleActivityBackPressed) {
        if (superHandleActivityBackPressed != null) {
            return superHandleActivityBackPressed.get();
        }
        return false;
    }

    @Override
    public void onActivityBackPressed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityFinish(@NonNull Activity activity) {

    }

    @Override
    public void onActivityInitView(@NonNull Activity activity) {

    }

    @Override
    public void onActivityInitViewData(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityNewIntent(@NonNull Activity activity, Intent intent) {

    }

    @Override
    public void onActivityOverridePendingTransition(@NonNull Activity activity, int enterAnim, int exitAnim) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityRestoreInstanceState(@NonNull Activity activity, @NonNull Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @Nullable Bundle outState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }
}
