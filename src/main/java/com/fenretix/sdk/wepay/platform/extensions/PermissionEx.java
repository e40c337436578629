/*
 * Offers one request method per permission, each built on IPermissionEx.request with a consumer
 * that fills the shared SnackbarX prompt with that permission's icon, title and description. The
 * consumer swaps in a separate description when the state is CROSSROAD, then passes the state to
 * invokeCallback. That method turns the detailed state stream into a single yes-or-no
 * PermissionExCallback answer. Every request here passes a null help listener, so the help action
 * stays hidden, and uses the overload that forwards a null requestCode.
 */
package com.fenretix.sdk.wepay.platform.extensions;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.fenretix.permissions.PermissionSettings;
import com.fenretix.permissions.PermissionUtils;
import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;

import java.util.Arrays;

/**
 * The enum Permission ex.
 */
public enum PermissionEx implements IPermissionEx {

    g;

    /**
     * Invoke callback.
     *
     * @param callback    the callback
     * @param resultState the result state
     */
    private void invokeCallback(PermissionExCallback callback, PermissionExResultState resultState) {
        // Only GRANT and REFUSE reach the callback, as true and false; IDLE, CONTINUES and
        // CROSSROAD are dropped, so a user who picks the settings action gets no answer through
        // this path.
        if (resultState == PermissionExResultState.GRANT) {
            ObjectX.safeRun(callback, (PermissionExCallback _callback) -> _callback.onPermission(true));
        } else if (resultState == PermissionExResultState.REFUSE) {
            ObjectX.safeRun(callback, (PermissionExCallback _callback) -> _callback.onPermission(false));
        }
    }

    /**
     * Request device nickname by bluetooth connect.
     *
     * @param activity    当前 activity
     * @param callback    回调
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void requestDeviceNicknameByBluetoothConnect(Activity activity, PermissionExCallback callback) {
        // Its only caller is requestDeviceNickname, whose SDK check meets the RequiresApi level S
        // on this method.
        request(activity,
                Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT),
                (snackbarX, state) -> {
                    // The snackbar is null when the permission was already held, so texts are set
                    // only when a prompt exists; the state is still forwarded below.
                    if (snackbarX != null) {
                        snackbarX.setIconImage(R.drawable.wbx_sdk_permission_tips_bluetooth_connect_icon);
                        snackbarX.setLabelText(R.string.wbx_sdk_permission_tips_bluetooth_connect_title);
                        snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_bluetooth_connect_content);
                        // Each call rewrites the icon, title and description first, so the
                        // crossroad description shows only while the latest state is CROSSROAD.
                        if (state == PermissionExResultState.CROSSROAD) {
                            snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_bluetooth_connect_content_crossroad);
                        }
                    }
                    // Runs for every state, including IDLE, but invokeCallback ignores all except
                    // GRANT and REFUSE.
                    invokeCallback(callback, state);
                },
                null);
    }

    /**
     * Request camera for OCR.
     * @param activity    当前 activity
     * @param callback    回调
     */
    public void requestCameraByOcr(Activity activity, PermissionExCallback callback) {
        // Camera request for text recognition; uses the same camera icon and title as the portrait
        // variant and differs only in its description strings.
        request(activity,
                Arrays.asList(Manifest.permission.CAMERA),
                (snackbarX, state) -> {
                    if (snackbarX != null) {
                        snackbarX.setIconImage(R.drawable.wbx_sdk_permission_tips_camera_icon);
                        snackbarX.setLabelText(R.string.wbx_sdk_permission_tips_camera_title);
                        snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_camera_ocr_content);
                        if (state == PermissionExResultState.CROSSROAD) {
                            snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_camera_ocr_content_crossroad);
                        }
                    }
                    invokeCallback(callback, state);
                },
                null);
    }

    /**
     * Request camera for portrait capture.
     *
     * @param activity    当前 activity
     * @param callback    回调
     */
    public void requestCameraByPortraitCapture(Activity activity, PermissionExCallback callback) {
        // Same camera permission as requestCameraByOcr, with portrait-capture description strings.
        request(activity, Arrays.asList(Manifest.permission.CAMERA), (snackbarX, state) -> {
            if (snackbarX != null) {
                snackbarX.setIconImage(R.drawable.wbx_sdk_permission_tips_camera_icon);
                snackbarX.setLabelText(R.string.wbx_sdk_permission_tips_camera_title);
                snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_camera_portrait_capture_content);
                if (state == PermissionExResultState.CROSSROAD) {
                    snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_camera_portrait_capture_content_crossroad);
                }
            }
            invokeCallback(callback, state);
        }, null);
    }

    /**
     * Request device nickname
     *
     * @param activity 当前 activity
     * @param callback 回调
     */
    public void requestDeviceNickname(Activity activity, PermissionExCallback callback) {
        // BLUETOOTH_CONNECT is a runtime permission only from API 31 (S), so older devices are
        // answered true at once without a prompt, e.g. on API 30 onPermission(true) runs and no
        // snackbar is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestDeviceNicknameByBluetoothConnect(activity, callback);
        } else {
            ObjectX.safeRun(callback, _callback -> _callback.onPermission(true));
        }
    }

    /**
     * Request album.
     *
     * @param activity 当前 activity
     * @param callback 回调
     */
    public void requestReadMediaImages(Activity activity, PermissionExCallback callback) {
        // The permission set comes from PermissionUtils.getReadMediaImagesPermissionList instead
        // of a single constant.
        request(activity,
                PermissionUtils.getReadMediaImagesPermissionList(),
                (snackbarX, state) -> {
                    if (snackbarX != null) {
                        snackbarX.setIconImage(R.drawable.wbx_sdk_permission_tips_album_icon);
                        // Each text, including the crossroad description, uses its harmony variant
                        // whenever AndroidX.isHarmonyOs() returns true.
                        snackbarX.setLabelText(
                                AndroidX.isHarmonyOs() ? R.string.wbx_sdk_permission_harmony_tips_album_title : R.string.wbx_sdk_permission_tips_album_title);
                        snackbarX.setDescriptionText(
                                AndroidX.isHarmonyOs()
                                ? R.string.wbx_sdk_permission_harmony_tips_album_content
                                : R.string.wbx_sdk_permission_tips_album_content);
                        if (state == PermissionExResultState.CROSSROAD) {
                            snackbarX.setDescriptionText(
                                    AndroidX.isHarmonyOs()
                                            ? R.string.wbx_sdk_permission_harmony_tips_album_content_crossroad
                                            : R.string.wbx_sdk_permission_tips_album_content_crossroad);
                        }
                    }
                    // Forwarded after the texts are set, so a GRANT with a null snackbar still
                    // answers true.
                    invokeCallback(callback, state);
                },
                null);
    }

    /**
     * Request read phone state.
     *
     * @param activity the activity
     * @param callback the callback
     */
    public void requestReadPhoneState(Activity activity, PermissionExCallback callback) {
        // When PermissionSettings.isUserRefusePermission returns true for READ_PHONE_STATE, the
        // callback gets false at once and no prompt is shown; no other request here makes this
        // check.
        if (PermissionSettings.INSTANCE.isUserRefusePermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            ObjectX.safeRun(callback, (PermissionExCallback _callback) -> _callback.onPermission(false));
            return;
        }
        request(activity,
                Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                (snackbarX, state) -> {
                    if (snackbarX != null) {
                        snackbarX.setIconImage(R.drawable.wbx_sdk_permission_tips_phone_icon);
                        snackbarX.setLabelText(R.string.wbx_sdk_permission_tips_phone_title);
                        snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_phone_content);
                        if (state == PermissionExResultState.CROSSROAD) {
                            snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_phone_content_crossroad);
                        }
                    }
                    invokeCallback(callback, state);
                },
                null);
    }

    /**
     * Request receive sms.
     *
     * @param activity 当前 activity
     * @param callback 回调
     */
    public void requestReceiveSMS(Activity activity, PermissionExCallback callback) {
        // Follows the same pattern as the other requests: texts per state, the crossroad
        // description on CROSSROAD, and the result through invokeCallback.
        request(activity,
                Arrays.asList(Manifest.permission.RECEIVE_SMS),
                (snackbarX, state) -> {
                    if (snackbarX != null) {
                        snackbarX.setIconImage(R.drawable.wbx_sdk_permission_tips_receive_sms_icon);
                        snackbarX.setLabelText(R.string.wbx_sdk_permission_tips_receive_sms_title);
                        snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_receive_sms_content);
                        if (state == PermissionExResultState.CROSSROAD) {
                            snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_receive_sms_content_crossroad);
                        }
                    }
                    invokeCallback(callback, state);
                },
                null);
    }
}
