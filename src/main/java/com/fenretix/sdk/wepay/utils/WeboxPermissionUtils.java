/*
 * Wraps runtime permission requests in a long-lived snackbar that explains why a permission is
 * needed and offers retry or settings buttons. The public request method checks the permission
 * first, builds the snackbar, lets a state consumer style it and then starts the system request.
 * Each outcome is pushed back to that consumer as a ResultState. The per-permission helpers supply
 * consumers that set the icon, title and text on every state, then pass only GRANT and REFUSE on
 * as the boolean Callback. One snackbar instance is captured by all the nested lambdas, so retries
 * reuse the same view.
 */
package com.fenretix.sdk.wepay.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.fenretix.permissions.PermissionSettings;
import com.fenretix.permissions.PermissionUtils;
import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Consumer1;
import com.fenretix.utils.widget.SnackbarX;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class WeboxPermissionUtils {

    /**
     * GRANT maps to true and REFUSE maps to false. IDLE, CONTINUES and CROSSROAD return without
     * calling back, because they only restyle the snackbar.
     */
    private static void invokeCallback(final Callback callback, final ResultState resultState) {
        Consumer<Callback> consumer;

        if (resultState == ResultState.GRANT) {
            consumer = callback1 -> callback1.onPermission(true);
        } else if (resultState == ResultState.REFUSE) {
            consumer = callback1 -> callback1.onPermission(false);
        } else {
            return;
        }

        ObjectX.safeRun(callback, consumer);
    }

    public static void request(final Activity activity, final Collection<String> permissionList,
                               final Consumer1<SnackbarX, ResultState> onCallback) {
        // When the permission is already granted, GRANT is reported at once with a null snackbar,
        // so no UI is built and the consumers skip their styling branch.
        if (PermissionSettings.INSTANCE.checkPermission(activity, permissionList)) {
            onCallback.accept(null, ResultState.GRANT);
            return;
        }

        // The duration is TimeUnit.MINUTES.toMillis(5), which is 300000 ms.
        SnackbarX snackbarX = SnackbarX.make(activity, TimeUnit.MINUTES.toMillis(5));
        // IDLE is sent before show() so the consumer can set the icon and text first.
        // requestPermission sends IDLE once more right after.
        ObjectX.safeRun(onCallback, (onCallback1) -> onCallback1.accept(snackbarX, ResultState.IDLE));
        snackbarX.show();

        requestPermission(activity, snackbarX, permissionList, onCallback);
    }

    public static void requestCameraByOcr(final Activity activity, final Callback callback) {
        // The consumer restyles the snackbar on every state and always resets the description
        // first. After a retry, the default text therefore replaces the CROSSROAD text.
        request(activity, Arrays.asList(Manifest.permission.CAMERA), (snackbarX, resultState) -> {
            if (snackbarX != null) {
                snackbarX.setIconImage(R.drawable.wbx_sdk_permission_tips_camera_icon);
                snackbarX.setLabelText(R.string.wbx_sdk_permission_tips_camera_title);
                snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_camera_ocr_content);
                if (resultState == ResultState.CROSSROAD) {
                    snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_camera_ocr_content_crossroad);
                }
            }

            invokeCallback(callback, resultState);
        });
    }

    public static void requestCameraByPortraitCapture(
            Activity activity, Callback callback) {
        // This follows the same flow as the OCR variant; only the description strings differ.
        request(activity, Arrays.asList(Manifest.permission.CAMERA), (snackbarX, resultState) -> {
            if (snackbarX != null) {
                snackbarX.setIconImage(R.drawable.wbx_sdk_permission_tips_camera_icon);
                snackbarX.setLabelText(R.string.wbx_sdk_permission_tips_camera_title);
                snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_camera_portrait_capture_content);
                if (resultState == ResultState.CROSSROAD) {
                    snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_camera_portrait_capture_content_crossroad);
                }
            }

            invokeCallback(callback, resultState);
        });
    }

    public static void requestDeviceNickname(Activity activity, Callback callback) {
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API 31, S). On older
        // versions true is reported with no request and no snackbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestDeviceNicknameByBluetoothConnect(activity, callback);
        } else {
            ObjectX.safeRun(callback, callback1 -> callback1.onPermission(true));
        }
    }

    /**
     * The SDK check in requestDeviceNickname guards this method, because the permission constant
     * exists only from API S.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private static void requestDeviceNicknameByBluetoothConnect(Activity activity, Callback callback) {
        request(activity, Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT), (snackbarX, resultState) -> {
            if (snackbarX != null) {
                snackbarX.setIconImage(R.drawable.wbx_sdk_permission_tips_bluetooth_connect_icon);
                snackbarX.setLabelText(R.string.wbx_sdk_permission_tips_bluetooth_connect_title);
                snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_bluetooth_connect_content);
                if (resultState == ResultState.CROSSROAD) {
                    snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_bluetooth_connect_content_crossroad);
                }
            }

            invokeCallback(callback, resultState);
        });
    }

    /**
     * Runs one request round. It is also the target of the retry button, so it first hides both
     * actions and resends IDLE to restore the default description before asking again.
     */
    private static void requestPermission(final Activity activity, final SnackbarX snackbarX,
                                          final Collection<String> permissionList,
                                          final Consumer1<SnackbarX, ResultState> onCallback) {
        if (snackbarX != null) {
            snackbarX.setCancelActionsVisible(false);
            snackbarX.setConfirmActionVisible(false);
        }

        ObjectX.safeRun(onCallback, (onCallback1) -> onCallback1.accept(snackbarX, ResultState.IDLE));
        // The three lambdas lead to GRANT, CONTINUES and CROSSROAD in that order;
        // PermissionSettings decides which one runs.
        PermissionSettings.INSTANCE.requestPermission(activity, permissionList, () -> {
            // The snackbar is cancelled before GRANT is reported.
            ObjectX.safeRun(snackbarX, SnackbarX::cancel);
            ObjectX.safeRun(onCallback, (onCallback1) -> onCallback1.accept(snackbarX, ResultState.GRANT));
        }, (deniedList) -> {
            // On the second outcome only a confirm button is shown. Pressing it calls
            // requestPermission again with the same snackbar, list and consumer, so this loop can
            // repeat until another outcome arrives.
            ObjectX.safeRun(onCallback, (onCallback1) -> onCallback1.accept(snackbarX, ResultState.CONTINUES));

            if (snackbarX != null) {
                snackbarX.setCancelActionsVisible(false);
                snackbarX.setConfirmActionVisible(true);
                snackbarX.setConfirmAction(
                        R.string.wbx_sdk_txt_fetch_permission,
                        ContextCompat.getColor(activity, R.color.wbx_sdk_colorPrimary),
                        v -> requestPermission(activity, snackbarX, permissionList, onCallback)
                );
            }
        }, (refuseList) -> {
            // On the third outcome both buttons appear, and the consumers switch to their
            // crossroad description.
            ObjectX.safeRun(onCallback, (onCallback1) -> onCallback1.accept(snackbarX, ResultState.CROSSROAD));

            if (snackbarX != null) {
                snackbarX.setCancelActionsVisible(true);
                snackbarX.setConfirmActionVisible(true);

                snackbarX.setCancelAction(
                        R.string.wbx_sdk_txt_deny,
                        ContextCompat.getColor(activity, R.color.wbx_sdk_gray_c),
                        v -> {
                            // The deny button closes the snackbar and reports REFUSE, which
                            // invokeCallback turns into false.
                            ObjectX.safeRun(snackbarX, SnackbarX::cancel);
                            ObjectX.safeRun(onCallback, (onCallback1) -> onCallback1.accept(snackbarX, ResultState.REFUSE));
                        }
                );

                snackbarX.setConfirmAction(
                        R.string.wbx_sdk_txt_go_grant,
                        ContextCompat.getColor(activity, R.color.wbx_sdk_colorPrimary),
                        v -> {
                            // Opening settings closes the snackbar but sends no further state, so
                            // the boolean Callback is not invoked on this path.
                            ObjectX.safeRun(snackbarX, SnackbarX::cancel);
                            PermissionSettings.INSTANCE.startSettingsActivity(activity, null, null);
                        }
                );
            }
        });
    }

    public static void requestReadMediaImages(Activity activity, Callback callback) {
        // The permission list comes from PermissionUtils instead of a single constant. It is
        // passed unchanged to both the check and the request.
        request(activity, PermissionUtils.getReadMediaImagesPermissionList(), (snackbarX, resultState) -> {
            if (snackbarX != null) {
                snackbarX.setIconImage(R.drawable.wbx_sdk_permission_tips_album_icon);
                snackbarX.setLabelText(R.string.wbx_sdk_permission_tips_album_title);
                snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_album_content);
                if (resultState == ResultState.CROSSROAD) {
                    snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_album_content_crossroad);
                }
            }

            invokeCallback(callback, resultState);
        });
    }

    public static void requestReadPhoneState(Activity activity, Callback callback) {
        PermissionSettings permissionSettings = PermissionSettings.INSTANCE;

        // 用户已拒绝过该权限时直接回调未授权，不再弹窗
        if (permissionSettings.isUserRefusePermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            ObjectX.safeRun(callback, c -> c.onPermission(false));
            return;
        }

        // Otherwise the same snackbar flow as the other helpers applies.
        request(activity, Arrays.asList(Manifest.permission.READ_PHONE_STATE), (snackbarX, resultState) -> {
            if (snackbarX != null) {
                snackbarX.setIconImage(R.drawable.wbx_sdk_permission_tips_phone_icon);
                snackbarX.setLabelText(R.string.wbx_sdk_permission_tips_phone_title);
                snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_phone_content);
                if (resultState == ResultState.CROSSROAD) {
                    snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_phone_content_crossroad);
                }
            }

            invokeCallback(callback, resultState);
        });
    }

    public static void requestReceiveSMS(Activity activity, Callback callback) {
        request(activity, Arrays.asList(Manifest.permission.RECEIVE_SMS), (snackbarX, resultState) -> {
            if (snackbarX != null) {
                snackbarX.setIconImage(R.drawable.wbx_sdk_permission_tips_receive_sms_icon);
                snackbarX.setLabelText(R.string.wbx_sdk_permission_tips_receive_sms_title);
                snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_receive_sms_content);
                if (resultState == ResultState.CROSSROAD) {
                    snackbarX.setDescriptionText(R.string.wbx_sdk_permission_tips_receive_sms_content_crossroad);
                }
            }

            invokeCallback(callback, resultState);
        });
    }

    /**
     * States pushed to the consumer: IDLE when the snackbar is prepared or a round restarts, GRANT
     * on success, CONTINUES when only a retry button is offered, CROSSROAD when deny and settings
     * buttons are offered, and REFUSE after the deny button is pressed.
     */
    public enum ResultState {
        IDLE, GRANT, /**
         * 继续操作
         */
        CONTINUES, /**
         * 进入到权限设置界面的入口
         */
        CROSSROAD, REFUSE;
    }

    /**
     * Receives true after GRANT, or at once below API S for the device nickname. Receives false
     * after REFUSE, or when read-phone-state was already refused.
     */
    public interface Callback {
        /**
         * 权限是否开启的回调
         *
         * @param result true-权限已开启
         */
        void onPermission(boolean result);
    }
}
