package com.fenretix.sdk.wepay.widget;

import android.app.Activity;

/**
 * The loading tip of the SDK's activities: without an activity it works on the top one.
 */
public interface ProtectedLoadingTip {
    void show();

    void showForSdkActivity();

    void show(int flags, Class<? extends Activity>... exclude);

    void show(Class<? extends Activity>... exclude);

    void show(Activity activity);

    void hide();

    void hideNonSdkActivity();

    void hide(int flags, Class<? extends Activity>... exclude);

    void hide(Class<? extends Activity>... exclude);

    void hide(Activity activity);

    boolean isShowing(Activity activity);
}
