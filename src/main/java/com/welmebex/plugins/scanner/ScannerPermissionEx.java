/*
 * Requests photo-reading permission for the scanner. It shows an album-specific tip while the
 * request is made and reports the final grant or refusal through a boolean callback.
 */
package com.welmebex.plugins.scanner;

import android.app.Activity;

import com.fenretix.permissions.PermissionUtils;
import com.fenretix.sdk.wepay.platform.extensions.IPermissionEx;
import com.fenretix.sdk.wepay.platform.extensions.PermissionExCallback;
import com.fenretix.sdk.wepay.platform.extensions.PermissionExResultState;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.widget.SnackbarX;

public enum ScannerPermissionEx implements IPermissionEx {
    /**
     * A single-constant enum, so there is exactly one shared instance.
     */
    INSTANCE;

    /**
     * Turns the result state into a boolean for the callback. Only GRANT and REFUSE call it, so
     * any other state, such as CROSSROAD, produces no callback.
     */
    private void invokeCallback(PermissionExCallback callback, PermissionExResultState result) {
        if (result == PermissionExResultState.GRANT) {
            ObjectX.safeRun(callback, r -> r.onPermission(true));
        } else if (result == PermissionExResultState.REFUSE) {
            ObjectX.safeRun(callback, r -> r.onPermission(false));
        }
    }

    public void requestAlbum(Activity activity, PermissionExCallback callback, Integer activityResultMixCode) {
        // The lambda runs for each result state the request reports. It first sets up the tip
        // view, if one is supplied, and then passes the state on.
        request(activity, PermissionUtils.getReadMediaImagesPermissionList(), (SnackbarX tips, PermissionExResultState result) -> {
            if (tips != null) {
                tips.setIconImage(R.drawable.scanner_permission_tips_album_icon);
                tips.setLabelText(R.string.scanner_permission_tips_album_title);
                tips.setDescriptionText(R.string.scanner_permission_tips_album_content);
                // For CROSSROAD the normal description set just above is replaced, so this check
                // has to come after it.
                if (result == PermissionExResultState.CROSSROAD) {
                    tips.setDescriptionText(R.string.scanner_permission_tips_album_content_crossroad);
                }
            }
            // Called for every state, including ones invokeCallback ignores, so the callback may
            // never fire for some requests.
            invokeCallback(callback, result);
        }, null, activityResultMixCode);
    }
}
