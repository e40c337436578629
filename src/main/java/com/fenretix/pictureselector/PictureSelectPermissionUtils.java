/*
 * Checks a set of runtime permissions and requests only the ones not yet granted. Both methods
 * return true when everything is granted, which includes an empty array. They return false after
 * sending a request, and the answer reaches the activity's onRequestPermissionsResult with the
 * given request code. checkPermissionSecond also opens the app's system settings page in a new
 * task right after sending its request.
 */
package com.fenretix.pictureselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;


public class PictureSelectPermissionUtils {
    /**
     * The context must be an Activity, because it is cast to one to send the request.
     */
    public static boolean checkPermissionFirst(Context context, int requestCode, String[] permissionItems) {
        //true是允许了权限，false是拒绝了权限
        List<String> permissions = new ArrayList<>();
        for (String permissionItem : permissionItems) {
            if (ContextCompat.checkSelfPermission(context, permissionItem) != PackageManager.PERMISSION_GRANTED) {
                // 不允许权限，加入权限请求列表
                permissions.add(permissionItem);
            }
        }
        // Only the missing permissions are requested. For example, with CAMERA granted and
        // READ_EXTERNAL_STORAGE not granted, only the read permission goes into the request.
        if (!permissions.isEmpty()) {
            // 请求权限回调
            ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[permissions.size()]), requestCode);
            return false;
        }
        return true;
    }

    public static boolean checkPermissionSecond(Context context, int requestCode, String[] permissionItems) {
        //true是允许了权限，false是拒绝了权限
        List<String> permissions = new ArrayList<>();
        for (String permissionItem : permissionItems) {
            if (ContextCompat.checkSelfPermission(context, permissionItem) != PackageManager.PERMISSION_GRANTED) {
                // 不允许权限，加入权限请求列表
                permissions.add(permissionItem);
            }
        }

        if (!permissions.isEmpty()) {
            // 请求权限回调
            ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[permissions.size()]), requestCode);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: Uri points the details screen at this app's own package.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
            return false;
        }
        return true;
    }
}
