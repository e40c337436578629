/*
 * Requests the storage, camera and microphone permissions through the request methods of
 * IPermissionEx. Each request passes a lambda that fills the permission explanation page with an
 * icon, label and description for the given state, then reports the result. A CROSSROAD state
 * swaps in an alternative description text. Only the final GRANT and REFUSE states reach the
 * caller's PermissionExCallback.
 */
package com.welmebex.plugins.android_webview;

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
import java.util.List;

public enum AndroidWebviewPermissionEx implements IPermissionEx {
  INSTANCE;
  
  public void requestStorage(
    Activity x, PermissionExCallback callback, Integer layoutId
  ) {
    // The permission list comes from PermissionUtils and is copied into a new ArrayList, so the
    // list passed to request is a separate, mutable one.
    List<String> permissions = new ArrayList<>(PermissionUtils.getReadMediaImagesPermissionList());
    request(x, permissions, (page, state) -> {
      if (page != null) {
        page.setIconImage(R.drawable.android_webview_string_storage_icon);
        // On HarmonyOS the storage page uses its own title and content strings, including the
        // CROSSROAD variant below.
        page.setLabelText(AndroidX.isHarmonyOs() ?
          R.string.android_webview_string_harmony_storage_title :
          R.string.android_webview_string_storage_title
        );
        page.setDescriptionText(AndroidX.isHarmonyOs() ?
          R.string.android_webview_string_harmony_storage_content :
          R.string.android_webview_string_storage_content
        );
        // The CROSSROAD description is set after the default one and overrides it, so the order of
        // these calls matters.
        if (state == PermissionExResultState.CROSSROAD) {
          page.setDescriptionText(AndroidX.isHarmonyOs() ?
            R.string.android_webview_string_harmony_storage_content_crossroad :
            R.string.android_webview_string_storage_content_crossroad
          );
        }//endif
      }//end 检查空
      invokeCallback(callback, state);
    }, null, layoutId);
  }//end requestStorage
  
  public void requestMicrophone(Activity x, PermissionExCallback callback) {
    List<String> permissions = Arrays.asList(Manifest.permission.RECORD_AUDIO);
    // Unlike storage and camera, no layout id is passed here, so a different request overload is
    // used.
    request(x, permissions, (page, state) -> {
      if (page != null) {
        page.setIconImage(R.drawable.android_webview_string_microphone_icon);
        page.setLabelText(R.string.android_webview_string_microphone_title);
        page.setDescriptionText(R.string.android_webview_string_microphone_content);
        if (state == PermissionExResultState.CROSSROAD) {
          page.setDescriptionText(R.string.android_webview_string_microphone_content_crossroad);
        }
      }//end 检查空
      invokeCallback(callback, state);
    }, null);
  }//end requestMicrophone
  
  public void requestCamera(
    Activity x, PermissionExCallback callback, Integer layoutId
  ) {
    List<String> permissions = Arrays.asList(Manifest.permission.CAMERA);
    request(x, permissions, (page, state) -> {
      if (page != null) {
        page.setIconImage(R.drawable.android_webview_string_camera_icon);
        page.setLabelText(R.string.android_webview_string_camera_title);
        page.setDescriptionText(R.string.android_webview_string_camera_content);
        if (state == PermissionExResultState.CROSSROAD) {
          page.setDescriptionText(R.string.android_webview_string_camera_content_crossroad);
        }
      }//end 检查空
      invokeCallback(callback, state);
    }, null, layoutId);
  }//end requestCamera
  
  /**
   * Maps a result state to a boolean for the caller: GRANT gives true and REFUSE gives false. Any
   * other state, such as CROSSROAD, does not call back, so the caller hears only final outcomes.
   */
  private void invokeCallback(PermissionExCallback callback, PermissionExResultState state) {
    if (state == PermissionExResultState.GRANT) {
      ObjectX.safeRun(callback, x -> x.onPermission(true));
    } else if (state == PermissionExResultState.REFUSE) {
      ObjectX.safeRun(callback, x -> x.onPermission(false));
    }//endif 检查状态
  }//end invokeCallback
}
