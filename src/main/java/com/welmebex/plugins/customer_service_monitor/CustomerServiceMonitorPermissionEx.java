/*
 * Singleton that requests camera, microphone and image-reading permissions, filling the prompt's
 * icon, title and description from this plugin's resources. Each method hands a permission list to
 * request, plus a lambda that, given a non-null scope, sets those texts and swaps in a _crossroad
 * description when the state is CROSSROAD. Most methods reduce the state to a yes or no callback
 * through invokeCallback; requestStorage2VIVO instead passes the raw state to its own callback
 * type.
 */
package com.welmebex.plugins.customer_service_monitor;

import android.Manifest;
import android.app.Activity;

import com.fenretix.permissions.PermissionUtils;
import com.fenretix.sdk.wepay.platform.extensions.IPermissionEx;
import com.fenretix.sdk.wepay.platform.extensions.PermissionExCallback;
import com.fenretix.sdk.wepay.platform.extensions.PermissionExResultState;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;

import java.util.ArrayList;
import java.util.Arrays;

public enum CustomerServiceMonitorPermissionEx implements IPermissionEx {
    INSTANCE;

    /**
     * Maps GRANT to onPermission(true) and REFUSE to onPermission(false); any other state,
     * CROSSROAD included, produces no callback.
     */
    private void invokeCallback(PermissionExCallback callback, PermissionExResultState state) {
        if (state == PermissionExResultState.GRANT) {
            ObjectX.safeRun(callback, (c) -> c.onPermission(true));
        } else if (state == PermissionExResultState.REFUSE) {
            ObjectX.safeRun(callback, (c) -> c.onPermission(false));
        }
    }

    /**
     * Camera and storage pass requestCode to request; microphone and the storage2 variants use the
     * overload without it.
     */
    public void requestCamera(Activity activity, PermissionExCallback callback, Integer requestCode) {
        request(activity, Arrays.asList(Manifest.permission.CAMERA), (scope, state) -> {
            if (scope != null) {
                scope.setIconImage(R.drawable.customer_service_monitor_string_camera_icon);
                scope.setLabelText(R.string.customer_service_monitor_string_camera_title);
                scope.setDescriptionText(R.string.customer_service_monitor_string_camera_content);
                // Set after the default description, so in the CROSSROAD state this text replaces
                // it.
                if (state == PermissionExResultState.CROSSROAD) {
                    scope.setDescriptionText(R.string.customer_service_monitor_string_camera_content_crossroad);
                }
            }
            // Runs whether or not scope is null, so the caller hears GRANT or REFUSE even with no
            // prompt to fill.
            invokeCallback(callback, state);
        }, null, requestCode);
    }

    public void requestMicrophone(Activity activity, PermissionExCallback callback) {
        request(activity, Arrays.asList(Manifest.permission.RECORD_AUDIO), (scope, state) -> {
            if (scope != null) {
                scope.setIconImage(R.drawable.customer_service_monitor_string_microphone_icon);
                scope.setLabelText(R.string.customer_service_monitor_string_microphone_title);
                scope.setDescriptionText(R.string.customer_service_monitor_string_microphone_content);
                if (state == PermissionExResultState.CROSSROAD) {
                    scope.setDescriptionText(R.string.customer_service_monitor_string_microphone_content_crossroad);
                }
            }
            invokeCallback(callback, state);
        }, null);
    }

    public void requestStorage(Activity activity, PermissionExCallback callback, Integer requestCode) {
        // The media-image permission list is copied into a new ArrayList before being handed to
        // request.
        request(activity, new ArrayList<>(PermissionUtils.getReadMediaImagesPermissionList()), (scope, state) -> {
            if (scope != null) {
                scope.setIconImage(R.drawable.customer_service_monitor_string_storage_icon);
                // On HarmonyOS the title and both descriptions come from the harmony_ resources,
                // checked separately for each string.
                scope.setLabelText(AndroidX.isHarmonyOs() ? R.string.customer_service_monitor_string_harmony_storage_title : R.string.customer_service_monitor_string_storage_title);
                scope.setDescriptionText(AndroidX.isHarmonyOs() ? R.string.customer_service_monitor_string_harmony_storage_content : R.string.customer_service_monitor_string_storage_content);
                if (state == PermissionExResultState.CROSSROAD) {
                    scope.setDescriptionText(AndroidX.isHarmonyOs() ? R.string.customer_service_monitor_string_harmony_storage_content_crossroad : R.string.customer_service_monitor_string_storage_content_crossroad);
                }
            }
            invokeCallback(callback, state);
        }, null, requestCode);
    }

    /**
     * Same permissions as requestStorage, but with the storage2 descriptions and no request code.
     */
    public void requestStorage2(Activity activity, PermissionExCallback callback) {
        request(activity, new ArrayList<>(PermissionUtils.getReadMediaImagesPermissionList()), (scope, state) -> {
            if (scope != null) {
                scope.setIconImage(R.drawable.customer_service_monitor_string_storage_icon);
                scope.setLabelText(AndroidX.isHarmonyOs() ? R.string.customer_service_monitor_string_harmony_storage_title : R.string.customer_service_monitor_string_storage_title);
                scope.setDescriptionText(AndroidX.isHarmonyOs() ? R.string.customer_service_monitor_string_harmony_storage2_content : R.string.customer_service_monitor_string_storage2_content);
                if (state == PermissionExResultState.CROSSROAD) {
                    scope.setDescriptionText(AndroidX.isHarmonyOs() ? R.string.customer_service_monitor_string_harmony_storage2_content_crossroad : R.string.customer_service_monitor_string_storage2_content_crossroad);
                }
            }
            invokeCallback(callback, state);
        }, null);
    }

    /**
     * Unlike the others, uses the non-Harmony texts on every system and reports every state,
     * CROSSROAD included, without mapping it.
     */
    public void requestStorage2VIVO(Activity activity, CustomerServiceMonitorPermissionExCallback callback) {
        request(activity, new ArrayList<>(PermissionUtils.getReadMediaImagesPermissionList()), (scope, state) -> {
            if (scope != null) {
                scope.setIconImage(R.drawable.customer_service_monitor_string_storage_icon);
                scope.setLabelText(R.string.customer_service_monitor_string_storage_title);
                scope.setDescriptionText(R.string.customer_service_monitor_string_storage2_content);
                if (state == PermissionExResultState.CROSSROAD) {
                    scope.setDescriptionText(R.string.customer_service_monitor_string_storage2_content_crossroad);
                }
                // Inside the scope check, so when scope is null this callback is not invoked at
                // all.
                callback.onPermissionState(state);
            }
        }, null);
    }
}
