/*
 * Decides whether the app holds a runtime permission, choosing between a plain platform check and
 * a probing check. checkSelfPermission first asks permissionIsNormal; on ROMs that RomTrait flags,
 * it maps the permission to its group and sends it to a probe that touches the guarded resource by
 * opening the camera, querying a content provider, calling a system service or creating a file.
 * Most probes return false as soon as the access throws and otherwise defer to
 * selfPermissionGranted, so a true result needs the probe to pass and the platform to report the
 * permission granted.
 */
package com.fenretix.permissions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import androidx.core.content.PermissionChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 权限兼容类
 */
public class CheckPermissionCompat {

  /**
   * 检查当前rom类型，准备选择何种方式进行权限判断
   *
   * @return boolean
   */
  public static boolean permissionIsNormal() {
    // Returns false when any of the three RomTrait checks matches; those ROMs take the probing
    // path in checkSelfPermission, and all others use the platform check alone.
    return !(RomTrait.isOppo() || RomTrait.isVivo() || RomTrait.isOnePlus());
  }


  /**
   * 检查camera permission权限
   *
   * @param context context
   * @return boolean
   */
  public static boolean checkCameraPermissions(Context context) {
    Camera mCamera = null;
    try {
      // Camera.open() throws if the camera cannot be opened; that exception is caught below and
      // the method falls through to the platform check instead of returning false.
      mCamera = Camera.open();
      Camera.Parameters mParameters = mCamera.getParameters();
      // Reading the parameters and writing them back unchanged only exercises the camera, so that
      // a refused access surfaces as an exception.
      mCamera.setParameters(mParameters);
      //由于部分权限通过setParameters依然可以成功
      if (!permissionIsNormal()) {
        // On probing ROMs the answer is the camera object's private mHasPermission field read by
        // reflection, not the platform check; if the field is absent, the lookup throws and
        // control falls through to selfPermissionGranted.
        Field mHasPermission = mCamera.getClass().getDeclaredField("mHasPermission");
        mHasPermission.setAccessible(true);
        return (Boolean) mHasPermission.get(mCamera);
      }
    } catch (Exception camera) {
      camera.printStackTrace();
    } finally {
      // Runs on every path, including the early return from the reflection branch, so the camera
      // is released before the result is handed back.
      if (mCamera != null) {
        mCamera.release();
      }
    }
    return selfPermissionGranted(context, Manifest.permission.CAMERA);
  }


  /**
   * 检查contacts permission权限
   *
   * @param context    context
   * @param permission 权限名
   * @return boolean
   */
  public static boolean checkContactsPermission(Context context, String permission) {
    Cursor cursor;
    try {
      ContentResolver resolver = context.getContentResolver();
      // The unfiltered query of phone numbers only tests access; any exception gives false, and
      // the cursor is closed without being read.
      cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
              null, null, null, null);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    // A null cursor is not counted as a refusal; the result then rests on selfPermissionGranted
    // alone.
    if (cursor != null) {
      cursor.close();
    }
    return selfPermissionGranted(context, permission);
  }


  /**
   * 检查audio permission权限
   *
   * @param context context
   * @return boolean
   */
  public static boolean checkAudioPermission(Context context) {
    try {
      AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      // getMode() serves only as a probe; any exception, including one from a null manager, gives
      // false.
      am.getMode();
    } catch (Exception e) {
      return false;
    }
    return selfPermissionGranted(context, Manifest.permission.RECORD_AUDIO);
  }


  /**
   * 检查location permission权限
   *
   * @param context    context
   * @param permission 权限名
   * @return boolean
   */
  public static boolean checkLocationsPermission(Context context, String permission) {
    try {
      LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      // Listing all providers is only a probe; any exception gives false before the platform check
      // runs.
      lm.getAllProviders();
    } catch (Exception e) {
      return false;
    }
    return selfPermissionGranted(context, permission);
  }


  /**
   * 检查read phone permission权限
   *
   * @param context context
   * @return boolean
   */
  @SuppressLint({"HardwareIds", "MissingPermission"})
  public static boolean checkReadPhoneStatePermission(Context context, String permission) {
    // From Android 10 device identifiers are not readable by normal apps, so only the platform
    // check applies.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return selfPermissionGranted(context, permission);
    }
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    try {
      // API 26 and later call getImei, older versions getDeviceId; either one throwing gives
      // false.
      if (Build.VERSION.SDK_INT >= 26) {
        tm.getImei();
      } else {
        tm.getDeviceId();
      }
    } catch (Exception e) {
      return false;
    }
    return selfPermissionGranted(context, permission);
  }


  /**
   * 检查sms permission权限
   *
   * @param context    context
   * @param permission 权限名
   * @return boolean
   */
  public static boolean checkSMSPermission(Context context, String permission) {
    Cursor cursor;
    try {
      Uri uri = Uri.parse("content://sms/failed");
      String[] projection = new String[]{"_id", "address", "person", "body", "date", "type"};
      ContentResolver resolver = context.getContentResolver();
      // Queries the failed-SMS box newest first with six columns; only whether the query throws
      // matters, since the cursor is closed unread.
      cursor = resolver.query(uri, projection, null, null, "date desc");
    } catch (Exception e) {
      return false;
    }
    if (cursor != null) {
      cursor.close();
    }
    return selfPermissionGranted(context, permission);
  }


  /**
   * 检查sensor permission权限
   *
   * @param context context
   * @return boolean
   */
  public static boolean checkSensorsPermission(Context context) {
    try {
      SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      // Looking up the accelerometer is only a probe; the permission then checked is always
      // BODY_SENSORS, whatever name the caller passed.
      sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    } catch (Exception e) {
      return false;
    }
    return selfPermissionGranted(context, Manifest.permission.BODY_SENSORS);
  }


  /**
   * 检查write permission权限
   *
   * @param context    context
   * @param permission 权限名
   * @return boolean
   */
  public static boolean checkWritePermission(Context context, String permission) {
    try {
      File file;
      // On Android 11 and later the probe file goes in the app's external cache directory; earlier
      // versions use the root of shared external storage.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        file = new File(context.getExternalCacheDir(), "permission.ymt");
      } else {
        file = new File(Environment.getExternalStorageDirectory(), "permission.ymt");
      }
      // Opening the stream creates or truncates the file; FileNotFoundException gives false, while
      // other IOExceptions are only logged and the platform check still decides.
      FileOutputStream stream = new FileOutputStream(file);
      stream.flush();
      stream.close();
      file.delete();
    } catch (FileNotFoundException e) {
      return false;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return selfPermissionGranted(context, permission);
  }


  /**
   * 检查是否拥有某项权限
   *
   * @param context    context
   * @param permission 权限名
   * @return boolean
   */
  public static boolean selfPermissionGranted(Context context, String permission) {
    // Only PERMISSION_GRANTED counts as true; PermissionChecker's plain denial and app-op denial
    // both give false.
    return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
  }


  /**
   * 检查是否拥有危险权限
   *
   * @param context    context
   * @param permission 权限名
   * @return boolean
   */
  public static boolean checkSelfPermission(Context context, String permission) {
    // 非OPPO、VIVO、一加的ROM直接判断
    if (permissionIsNormal()) {
      return selfPermissionGranted(context, permission);
    }

    // The permission name is mapped to its group; a null group means the name could not be placed
    // and the plain check is used.
    PermissionGroup group = new Permission(permission).toPermissionGroup();

    // 无法识别权限组时直接判断
    if (group == null) {
      return selfPermissionGranted(context, permission);
    }


    // The switch matches group strings exactly and case-sensitively; groups with no case here,
    // such as SMS, fall to the plain check. The camera, microphone and sensors probes check a
    // fixed permission and ignore the name passed in.
    switch ((group.get())) {

      case "android.permission-group.CAMERA":
        //检查相机权限
        return checkCameraPermissions(context);

      case "android.permission-group.MICROPHONE":
        //检查录音权限
        return checkAudioPermission(context);

      case "android.permission-group.SENSORS":
        //检查身体传感器权限
        return checkSensorsPermission(context);

      case "android.permission-group.CALENDAR":
        return checkCalanderPermission(context, permission);
      case "android.permission-group.CONTACTS":
        return checkContactsPermission(context, permission);
      case "android.permission-group.LOCATION":
        return checkLocationsPermission(context, permission);
      case "android.permission-group.STORAGE":
        // Any permission mapped to the storage group is decided by whether a probe file can be
        // created, followed by the platform check on the given name.
        return checkWritePermission(context, permission);
      case "android.permission-group.PHONE":
      default:
        return selfPermissionGranted(context, permission);
    }
  }


  /**
   * 检查calendar permission权限
   *
   * @param context    context
   * @param permission 权限名
   * @return boolean
   */
  public static boolean checkCalanderPermission(Context context, String permission) {
    Cursor cursor;
    try {
      Uri CALENDAR_URI = Uri.parse("content://com.android.calendar/events");
      ContentResolver resolver = context.getContentResolver();
      // Querying calendar events with no projection or filter only tests access; any exception
      // gives false.
      cursor = resolver.query(CALENDAR_URI, null, null, null, null);
    } catch (Exception e) {
      return false;
    }
    if (cursor != null) {
      cursor.close();
    }
    return selfPermissionGranted(context, permission);
  }
}
