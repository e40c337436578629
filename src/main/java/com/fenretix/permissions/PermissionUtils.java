/*
 * Maps Android runtime permissions to their permission groups and back, and builds the permission
 * lists needed for foreground location and for reading media images, based on the running SDK and
 * the app's target SDK. Two static tables are rebuilt on every call from Build.VERSION.SDK_INT:
 * getPermissionGroup maps permission to group, and getPermissionList maps group to permissions.
 * The asynchronous lookups ask PackageManager on Android 12+ and otherwise use those tables,
 * handing results to a Consumer that may run on a pool thread. getPermissionListByManifest reads
 * Manifest constants by reflection, and the two set methods combine it with the group lookup to
 * fill maps the caller owns.
 */
package com.fenretix.permissions;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.function.Consumer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every member is static and nothing is cached, so each table call allocates a fresh map and no
 * state is shared between calls.
 */
@SuppressWarnings("JavadocReference")
public class PermissionUtils {

    /**
     * 未定义的权限组
     */
    public static final String UNDEFINED = "android.permission-group.UNDEFINED";

    /**
     * 前台定位权限包含
     * 1. {@link Manifest.permission#ACCESS_FINE_LOCATION} 精准定位
     * 2. {@link Manifest.permission#ACCESS_COARSE_LOCATION} 粗略定位
     * 注意事项：
     * 1. Android 12 {@link Build.VERSION_CODES#S} 开始这两者权限只能选其一 {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])}
     * 方法中只有其之一
     * 2. Android 13 {@link Build.VERSION_CODES#TIRAMISU} 如果应用需要访问照片中的位置和其他元数据，需要额外申请
     * {@link Manifest.permission#ACCESS_MEDIA_LOCATION} 权限
     */
    public static Collection<String> getForegroundLocationPermissionList() {
        // Arrays.asList gives a fixed-size list, so callers cannot add to it; the WithPermissions
        // variants copy it before merging extra names.
        return Arrays.asList(
                // used to detect fine-grained location changes when running in the foreground.
                Manifest.permission.ACCESS_FINE_LOCATION,
                // used to detect coarse-grained location changes when running in the foreground.
                Manifest.permission.ACCESS_COARSE_LOCATION
        );
    }

    /**
     * 使用自定义权限和前台定位权限
     */
    public static Collection<String> getForegroundLocationPermissionWithPermissions(String... permissions) {
        // The HashSet removes duplicates, so passing ACCESS_FINE_LOCATION and CAMERA yields three
        // entries, not four.
        Collection<String> result = new HashSet<>(getForegroundLocationPermissionList());
        // A null or empty varargs array leaves just the two location permissions.
        if (permissions != null && permissions.length > 0) {
            result.addAll(Arrays.asList(permissions));
        }
        // Copying into an ArrayList makes the result mutable, but its order follows HashSet
        // iteration, not the order of the input.
        return new ArrayList<>(result);
    }

    /**
     * 使用自定义权限和前台定位权限
     */
    public static Collection<String> getForegroundLocationPermissionWithPermissions(Collection<String> permissions) {
        // A null collection is treated as an empty array, so the result is then only the two
        // location permissions.
        return getForegroundLocationPermissionWithPermissions(permissions != null ? permissions.toArray(new String[0]) : new String[0]);
    }

    /**
     * 获得该权限所在的权限组
     *
     * @param permission 权限
     */
    public static void getGroupOfPlatformPermission(String permission, @NonNull Consumer<String> consumer) {
        // The application returned by PermissionInstaller.getApp() supplies the PackageManager
        // queried in the Android 12+ branch.
        final PackageManager pm = PermissionInstaller.getApp().getPackageManager();
        // Android 12 {@link Build.VERSION_CODES#S}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A new two-thread pool is created for each call and is only released by the shutdown
            // inside the callback, so the consumer runs on one of these pool threads.
            ExecutorService executorService = Executors.newFixedThreadPool(2);
            // On API 31+ PackageManager answers asynchronously, delivering the group name through
            // the given executor, so this method returns before the consumer is called.
            pm.getGroupOfPlatformPermission(permission, executorService, result -> {
                // Shutting down from inside the running callback lets that task finish while
                // refusing new ones, so the pool's threads end once the result is handled.
                executorService.shutdown();
                // A blank answer or the UNDEFINED group from the platform is treated as no answer,
                // and the static table is tried instead.
                if (!TextUtils.isEmpty(result) && !UNDEFINED.equalsIgnoreCase(result)) {
                    consumer.accept(result);
                } else {
                    // 获取默认的权限组
                    String defaultResult = getPermissionGroup().get(permission);
                    // The same filter applies to the table: a permission absent from the map gives
                    // null, TextUtils.isEmpty(null) is true, and the consumer gets null.
                    if (!TextUtils.isEmpty(defaultResult) && !UNDEFINED.equalsIgnoreCase(defaultResult)) {
                        consumer.accept(defaultResult);
                    } else {
                        // The consumer receives null when neither the platform nor the table knows
                        // a real group for the permission.
                        consumer.accept(null);
                    }
                }
            });
        } else {
            // 获取默认的权限组
            String defaultResult = getPermissionGroup().get(permission);
            // Below Android 12 the lookup is synchronous, so the consumer runs on the caller's
            // thread before this method returns.
            if (!TextUtils.isEmpty(defaultResult) && !UNDEFINED.equalsIgnoreCase(defaultResult)) {
                consumer.accept(defaultResult);
            } else {
                consumer.accept(null);
            }
        }
    }

    /**
     * 获取权限默认的权限组
     */
    public static Map<String, String> getPermissionGroup() {
        // A fresh HashMap on each call means a caller may modify the result without affecting any
        // other caller.
        Map<String, String> result = new HashMap<>();
        // The SDK level is read once; each entry for a permission introduced in a later release is
        // added only when the running release is at least that level.
        int sdk = Build.VERSION.SDK_INT;

        // Each put maps one permission name to its group; a repeated key would overwrite the
        // earlier value, so each permission ends up with exactly one group.
        result.put(Manifest.permission.WRITE_CONTACTS, Manifest.permission_group.CONTACTS);
        result.put(Manifest.permission.GET_ACCOUNTS, Manifest.permission_group.CONTACTS);
        result.put(Manifest.permission.READ_CONTACTS, Manifest.permission_group.CONTACTS);

        // Android 10 {@link Build.Version#Q}
        if (sdk >= Build.VERSION_CODES.Q) {
            // ACTIVITY_RECOGNITION is only present from Android 10, so on older releases looking
            // it up gives null.
            result.put(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission_group.ACTIVITY_RECOGNITION);
        }

        // A string literal is used here instead of a Manifest constant, and it is looked up like
        // any other key.
        result.put("android.permission.RECORD_BACKGROUND_AUDIO", Manifest.permission_group.MICROPHONE);
        result.put(Manifest.permission.RECORD_AUDIO, Manifest.permission_group.MICROPHONE);

        // Android 9 {@link Build.Version#P }
        if (sdk >= Build.VERSION_CODES.P) {
            // Both branches put the same three CALL_LOG entries, so this mapping is identical on
            // every release.
            result.put(Manifest.permission.READ_CALL_LOG, Manifest.permission_group.CALL_LOG);
            result.put(Manifest.permission.WRITE_CALL_LOG, Manifest.permission_group.CALL_LOG);
            result.put(Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission_group.CALL_LOG);
        } else {
            result.put(Manifest.permission.READ_CALL_LOG, Manifest.permission_group.CALL_LOG);
            result.put(Manifest.permission.WRITE_CALL_LOG, Manifest.permission_group.CALL_LOG);
            result.put(Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission_group.CALL_LOG);
        }

        // android.provider.MediaStore.ACTION_IMAGE_CAPTURE
        // android.provider.MediaStore.ACTION_VIDEO_CAPTURE
        // android.hardware.Camera
        result.put(Manifest.permission.CAMERA, Manifest.permission_group.CAMERA);
        // 应用程序可以在不显示相机预览的情况下访问相机。
        result.put("android.permission.BACKGROUND_CAMERA", Manifest.permission_group.CAMERA);

        // Android 13 {@link Build.VERSION_CODES#TIRAMISU}
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            // WifiManager.startScan()
            result.put(Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission_group.NEARBY_DEVICES);
        }

        // Android 12（API级别31）或更高版本 {@link Build.VERSION_CODES#S}
        if (sdk >= Build.VERSION_CODES.S) {
            // {@link android.bluetooth.BluetoothAdapter#enable() }
            // {@link android.bluetooth.BluetoothGatt#connect()}
            // 使当前设备可以与配对设备建立连接
            result.put(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission_group.NEARBY_DEVICES);
            // {@link android.bluetooth.BluetoothLeAdvertiser#startAdvertising(AdvertiseSettings, AdvertiseData, AdvertiseCallback)}
            // 使当前设备可以广播到附近的蓝牙设备，从而可以让这些设备与其配对。
            result.put(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission_group.NEARBY_DEVICES);
            // 使应用程序可以确定附近UWB设备之间的相对位置。
            result.put(Manifest.permission.UWB_RANGING, Manifest.permission_group.NEARBY_DEVICES);
            // {@link android.bluetooth.BluetoothLeScanner#startScan(ScanCallback) }
            // {@link android.bluetooth.BluetoothLeScanner#stopScan(ScanCallback)}
            result.put(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission_group.NEARBY_DEVICES);
        }

        // 获得精准定位 {@link android.os.Build.VERSION_CODES#S } 只会获得其一
        result.put(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission_group.LOCATION);
        // Both foreground location permissions map to LOCATION, matching
        // getForegroundLocationPermissionList.
        result.put(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission_group.LOCATION);

        // Android 10 {@link Build.Version#Q}
        // 后台定位权限
        if (sdk >= Build.VERSION_CODES.Q) {
            // Background location joins the LOCATION group only from Android 10.
            result.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission_group.LOCATION);
        }

        // android.os.Environment.getExternalStorageDirectory()
        // android.os.Environment.getExternalStoragePublicDirectory(String)
        result.put(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission_group.STORAGE);
        // Read and write external storage both map to STORAGE on every release.
        result.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission_group.STORAGE);

        result.put(Manifest.permission.READ_SMS, Manifest.permission_group.SMS);
        result.put(Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission_group.SMS);
        result.put(Manifest.permission.RECEIVE_MMS, Manifest.permission_group.SMS);
        result.put(Manifest.permission.RECEIVE_SMS, Manifest.permission_group.SMS);
        result.put(Manifest.permission.SEND_SMS, Manifest.permission_group.SMS);
        // Another literal name; it maps to SMS like the constants above.
        result.put("android.permission.READ_CELL_BROADCASTS", Manifest.permission_group.SMS);

        // Android 13（{@link Build.Version#TIRAMISU} API Level 33）新增
        // {@link Manifest.permission#BODY_SENSORS_BACKGROUND}，用于访问在后台收集的身体传感器数据
        result.put(Manifest.permission.BODY_SENSORS, Manifest.permission_group.SENSORS);
        // BODY_SENSORS is mapped on every release, while BODY_SENSORS_BACKGROUND is mapped only
        // from Android 13.
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            result.put(Manifest.permission.BODY_SENSORS_BACKGROUND, Manifest.permission_group.SENSORS);
        }

        // (requires Android 13).
        // {@link #READ_MEDIA_IMAGES}, {@link #READ_MEDIA_VIDEO}
        // This allows apps to read photos and/or videos that other apps have created and stored.
        // {@link #ACCESS_MEDIA_LOCATION},
        // Allows an application to access any geographic locations persisted in the user's shared collection.
        // 允许应用程序访问用户共享集合中持久化的任何地理位置。
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, images, video and ACCESS_MEDIA_LOCATION all map to
            // READ_MEDIA_VISUAL; on older releases these keys are absent.
            result.put(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission_group.READ_MEDIA_VISUAL);
            result.put(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission_group.READ_MEDIA_VISUAL);
            result.put(Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission_group.READ_MEDIA_VISUAL);
        }

        result.put(Manifest.permission.READ_CALENDAR, Manifest.permission_group.CALENDAR);
        result.put(Manifest.permission.WRITE_CALENDAR, Manifest.permission_group.CALENDAR);

        // Android 8 {@link Build.Version#O}
        if (sdk >= Build.VERSION_CODES.O) {
            // ANSWER_PHONE_CALLS and READ_PHONE_NUMBERS join PHONE only from Android 8.
            result.put(Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission_group.PHONE);
            result.put(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission_group.PHONE);
        }
        // android.telephony.TelephonyManager.getDeviceId()
        // android.telephony.TelephonyManager.getLine1Number()
        result.put(Manifest.permission.READ_PHONE_STATE, Manifest.permission_group.PHONE);
        result.put(Manifest.permission.CALL_PHONE, Manifest.permission_group.PHONE);
        // {@link SipManager#takeAudioCall(Context, String)}
        result.put(Manifest.permission.USE_SIP, Manifest.permission_group.PHONE);
        result.put(Manifest.permission.ADD_VOICEMAIL, Manifest.permission_group.PHONE);
        // ACCEPT_HANDOVER joins PHONE only from Android 9.
        if (sdk >= Build.VERSION_CODES.P) {
            // {@link TelecomManager#acceptHandover(Uri, int, PhoneAccountHandle)}
            result.put(Manifest.permission.ACCEPT_HANDOVER, Manifest.permission_group.PHONE);
        }

        // Android 13 {@link Build.VERSION_CODES#TIRAMISU}
        // {@link NotificationManager#notify(int, Notification)}
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS maps to NOTIFICATIONS only from Android 13.
            result.put(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission_group.NOTIFICATIONS);
        }

        // Android 13 {@link Build.VERSION_CODES#TIRAMISU}
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            // READ_MEDIA_AUDIO maps to READ_MEDIA_AURAL only from Android 13.
            result.put(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission_group.READ_MEDIA_AURAL);
        }

        // getGroupOfPlatformPermission uses this map as its fallback: on API 30, CAMERA gives the
        // CAMERA group, while NEARBY_WIFI_DEVICES is absent and gives null.
        return result;
    }

    /**
     * 获得当前系统版本下所有的权限组及其包含的权限
     */
    public static Map<String, List<String>> getPermissionList() {
        // This is the inverse table, keyed by group; each value is a fixed-size Arrays.asList list
        // that callers cannot add to or remove from.
        Map<String, List<String>> result = new HashMap<>();

        // Each group's member list depends on this SDK level, so the same group can list different
        // permissions on different releases.
        int sdk = Build.VERSION.SDK_INT;
        // CONTACTS has the same three members on every release.
        result.put(Manifest.permission_group.CONTACTS, Arrays.asList(
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_CONTACTS
        ));

        // Android 10 {@link Build.Version#Q}
        if (sdk >= Build.VERSION_CODES.Q) {
            // The ACTIVITY_RECOGNITION group key exists only from Android 10.
            result.put(Manifest.permission_group.ACTIVITY_RECOGNITION, Arrays.asList(
                    Manifest.permission.ACTIVITY_RECOGNITION
            ));
        }

        // MICROPHONE mixes a literal permission name with RECORD_AUDIO.
        result.put(Manifest.permission_group.MICROPHONE, Arrays.asList(
                "android.permission.RECORD_BACKGROUND_AUDIO",
                Manifest.permission.RECORD_AUDIO
        ));

        // Android 9 {@link Build.Version#P }
        if (sdk >= Build.VERSION_CODES.P) {
            // Both branches store the same CALL_LOG list, so the release check does not change the
            // result.
            result.put(Manifest.permission_group.CALL_LOG, Arrays.asList(
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.PROCESS_OUTGOING_CALLS
            ));
        } else {
            result.put(Manifest.permission_group.CALL_LOG, Arrays.asList(
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.PROCESS_OUTGOING_CALLS
            ));
        }
        // android.provider.MediaStore.ACTION_IMAGE_CAPTURE
        // android.provider.MediaStore.ACTION_VIDEO_CAPTURE
        // android.hardware.Camera
        result.put(Manifest.permission_group.CAMERA, Arrays.asList(
                Manifest.permission.CAMERA,
                // 应用程序可以在不显示相机预览的情况下访问相机。
                "android.permission.BACKGROUND_CAMERA"
        ));

        // Android 13 {@link Build.VERSION_CODES#TIRAMISU}
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13+, NEARBY_DEVICES holds five permissions, adding NEARBY_WIFI_DEVICES;
            // on Android 12 it holds the other four; below 12 the key is absent and looking it up
            // gives null.
            result.put(Manifest.permission_group.NEARBY_DEVICES, Arrays.asList(
                    // WifiManager.startScan()
                    Manifest.permission.NEARBY_WIFI_DEVICES,
                    // {@link android.bluetooth.BluetoothAdapter#enable() }
                    // {@link android.bluetooth.BluetoothGatt#connect()}
                    // 使当前设备可以与配对设备建立连接
                    Manifest.permission.BLUETOOTH_CONNECT,
                    // {@link android.bluetooth.BluetoothLeAdvertiser#startAdvertising(AdvertiseSettings, AdvertiseData, AdvertiseCallback)}
                    // 使当前设备可以广播到附近的蓝牙设备，从而可以让这些设备与其配对。
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    // 使应用程序可以确定附近UWB设备之间的相对位置。
                    Manifest.permission.UWB_RANGING,
                    // {@link android.bluetooth.BluetoothLeScanner#startScan(ScanCallback) }
                    // {@link android.bluetooth.BluetoothLeScanner#stopScan(ScanCallback)}
                    Manifest.permission.BLUETOOTH_SCAN
            ));
        } else if (sdk >= Build.VERSION_CODES.S) {
            // Android 12+
            result.put(Manifest.permission_group.NEARBY_DEVICES, Arrays.asList(
                    // {@link android.bluetooth.BluetoothAdapter#enable() }
                    // {@link android.bluetooth.BluetoothGatt#connect()}
                    // 使当前设备可以与配对设备建立连接
                    Manifest.permission.BLUETOOTH_CONNECT,
                    // {@link android.bluetooth.BluetoothLeAdvertiser#startAdvertising(AdvertiseSettings, AdvertiseData, AdvertiseCallback)}
                    // 使当前设备可以广播到附近的蓝牙设备，从而可以让这些设备与其配对。
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    // 使应用程序可以确定附近UWB设备之间的相对位置。
                    Manifest.permission.UWB_RANGING,
                    // {@link android.bluetooth.BluetoothLeScanner#startScan(ScanCallback) }
                    // {@link android.bluetooth.BluetoothLeScanner#stopScan(ScanCallback)}
                    Manifest.permission.BLUETOOTH_SCAN
            ));
        }

        // Android 10 {@link Build.Version#Q}
        // 后台定位权限
        if (sdk >= Build.VERSION_CODES.Q) {
            // From Android 10, LOCATION has three members including background location; before
            // that it has only the two foreground ones.
            result.put(Manifest.permission_group.LOCATION, Arrays.asList(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ));
        } else {
            result.put(Manifest.permission_group.LOCATION, Arrays.asList(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            ));
        }

        // STORAGE keeps both read and write external storage on every release.
        result.put(Manifest.permission_group.STORAGE, Arrays.asList(
                // android.os.Environment.getExternalStorageDirectory()
                // android.os.Environment.getExternalStoragePublicDirectory(String)
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ));

        // SMS lists six names, one of them a literal.
        result.put(Manifest.permission_group.SMS, Arrays.asList(
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_WAP_PUSH,
                Manifest.permission.RECEIVE_MMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS,
                "android.permission.READ_CELL_BROADCASTS"
        ));

        // Android 13（{@link Build.Version#TIRAMISU} API Level 33）新增
        // {@link Manifest.permission#BODY_SENSORS_BACKGROUND}，用于访问在后台收集的身体传感器数据
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            // SENSORS has two members from Android 13 and one before.
            result.put(Manifest.permission_group.SENSORS, Arrays.asList(
                    Manifest.permission.BODY_SENSORS,
                    Manifest.permission.BODY_SENSORS_BACKGROUND
            ));
        } else {
            result.put(Manifest.permission_group.SENSORS, Arrays.asList(
                    Manifest.permission.BODY_SENSORS
            ));
        }

        // Android 13 {@link Build.VERSION_CODES.TIRAMISU}
        // {@link #READ_MEDIA_IMAGES}, {@link #READ_MEDIA_VIDEO}
        // This allows apps to read photos and/or videos that other apps have created and stored.
        // {@link #ACCESS_MEDIA_LOCATION},
        // Allows an application to access any geographic locations persisted in the user's shared collection.
        // 允许应用程序访问用户共享集合中持久化的任何地理位置。
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            // READ_MEDIA_VISUAL exists only from Android 13, with images, video and media
            // location.
            result.put(Manifest.permission_group.READ_MEDIA_VISUAL, Arrays.asList(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.ACCESS_MEDIA_LOCATION
            ));
        }

        result.put(Manifest.permission_group.CALENDAR, Arrays.asList(
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        ));

        // The PHONE list grows with the release: four members below Android 8, six on 8 (adding
        // ANSWER_PHONE_CALLS and READ_PHONE_NUMBERS), and seven from 9 (adding ACCEPT_HANDOVER).
        if (sdk >= Build.VERSION_CODES.P) {
            result.put(Manifest.permission_group.PHONE, Arrays.asList(
                    // {@link TelecomManager#acceptHandover(Uri, int, PhoneAccountHandle)}
                    Manifest.permission.ACCEPT_HANDOVER,
                    // {@link TelecomManager#acceptRingingCall()}
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.READ_PHONE_NUMBERS,
                    // android.telephony.TelephonyManager.getDeviceId()
                    // android.telephony.TelephonyManager.getLine1Number()
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.USE_SIP,
                    Manifest.permission.ADD_VOICEMAIL
            ));
        } else if (sdk >= Build.VERSION_CODES.O) {
            // Android 8 {@link Build.Version#O}
            result.put(Manifest.permission_group.PHONE, Arrays.asList(
                    // {@link TelecomManager#acceptRingingCall()}
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.READ_PHONE_NUMBERS,
                    // android.telephony.TelephonyManager.getDeviceId()
                    // android.telephony.TelephonyManager.getLine1Number()
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.USE_SIP,
                    Manifest.permission.ADD_VOICEMAIL
            ));
        } else {
            result.put(Manifest.permission_group.PHONE, Arrays.asList(
                    // android.telephony.TelephonyManager.getDeviceId()
                    // android.telephony.TelephonyManager.getLine1Number()
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.USE_SIP,
                    Manifest.permission.ADD_VOICEMAIL
            ));
        }

        // Android 13 {@link Build.VERSION_CODES#TIRAMISU}
        // {@link NotificationManager#notify(int, Notification)}
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            // NOTIFICATIONS exists only from Android 13.
            result.put(Manifest.permission_group.NOTIFICATIONS, Arrays.asList(
                    Manifest.permission.POST_NOTIFICATIONS
            ));
        }

        // Android 13 {@link Build.VERSION_CODES#TIRAMISU}
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            // READ_MEDIA_AURAL exists only from Android 13.
            result.put(Manifest.permission_group.READ_MEDIA_AURAL, Arrays.asList(
                    Manifest.permission.READ_MEDIA_AUDIO
            ));
        }

        // Below Android 12, getPlatformPermissionsForGroup returns these lists directly, so group
        // keys missing here become empty lists there.
        return result;
    }

    /**
     * Pairs each constant with the nested Manifest class whose public constants
     * getPermissionListByManifest reads; it is parcelled by ordinal so it can travel in an Intent
     * or Bundle.
     */
    public enum ManifestType implements android.os.Parcelable {
        PERMISSION(Manifest.permission.class),
        PERMISSION_GROUP(Manifest.permission_group.class);

        /**
         * The class that is scanned by reflection: Manifest.permission for PERMISSION,
         * Manifest.permission_group for PERMISSION_GROUP.
         */
        private final Class<?> clazz;

        ManifestType(Class<?> clazz) {
            this.clazz = clazz;
        }

        public Class<?> getClazz() {
            return clazz;
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            // Only the ordinal is written (0 for PERMISSION, 1 for PERMISSION_GROUP), so
            // reordering the constants changes how already written parcels are read back.
            dest.writeInt(ordinal());
        }

        public static final android.os.Parcelable.Creator<ManifestType> CREATOR = new android.os.Parcelable.Creator<ManifestType>() {

            @Override
            public ManifestType createFromParcel(Parcel source) {
                // The int read back indexes values(); any value outside 0..1 throws
                // ArrayIndexOutOfBoundsException.
                return ManifestType.values()[source.readInt()];
            }

            @Override
            public ManifestType[] newArray(int size) {
                // Creates an array of nulls of the requested size, as the Parcelable contract
                // asks.
                return new ManifestType[size];
            }
        };
    }

    /**
     * 属于特定类型的类的所有字段
     *
     * @param type 枚举
     * @return 字段即所有权限
     */
    public static Collection<String> getPermissionListByManifest(ManifestType type) {
        // The class is taken from the enum constant, so the same loop collects either permission
        // names or group names.
        Class<?> clazz = type.getClazz();
        // getFields returns only public fields, including inherited ones, and the order is not
        // specified, so the order of the result is not fixed either.
        Field[] fields = clazz.getFields();
        Collection<String> result = new ArrayList<>();
        for (Field field : fields) {
            int modifier_ALL = field.getModifiers();
            // Only public static final fields count as constants; anything else in the class is
            // skipped.
            boolean isConstant = Modifier.isStatic(modifier_ALL) &&
                    Modifier.isFinal(modifier_ALL) &&
                    Modifier.isPublic(modifier_ALL);
            if (isConstant) {
                // For a static field, the receiver passed to get is ignored, so null is used.
                field.setAccessible(true);
                try {
                    // The value is cast to String; an IllegalAccessException is caught below,
                    // which skips that field and continues the loop.
                    String name = (String) field.get(null);
                    // The UNDEFINED group name is left out, compared ignoring case, so callers
                    // never iterate it as a real group.
                    if (!UNDEFINED.equalsIgnoreCase(name)) {
                        result.add(name);
                    }
                } catch (IllegalAccessException e) {
                    // The stack trace is printed and the loop moves on to the next field.
                    e.printStackTrace();
                }
            }
        }
        // The result is a mutable ArrayList that may be empty if no field qualifies.
        return result;
    }

    /**
     * Delivers the member permissions of one group through the consumer, never passing null.
     */
    public static void getPlatformPermissionsForGroup(String group, @NonNull Consumer<java.util.List<java.lang.String>> consumer) {
        final PackageManager pm = PermissionInstaller.getApp().getPackageManager();
        // A blank group or UNDEFINED gets an empty list immediately and synchronously, without any
        // lookup.
        if (TextUtils.isEmpty(group) || UNDEFINED.equalsIgnoreCase(group)) {
            consumer.accept(new ArrayList<>());
        } else {
            // Android 12 {@link Build.VERSION_CODES#S}
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // As with the group lookup, each call gets its own pool, which is shut down inside
                // the callback.
                ExecutorService executorService = Executors.newFixedThreadPool(2);
                // On API 31+ the platform answers asynchronously; unlike
                // getGroupOfPlatformPermission, an empty answer here does not fall back to the
                // static table.
                pm.getPlatformPermissionsForGroup(group, executorService, result -> {
                    executorService.shutdown();
                    // A null platform result becomes an empty mutable list.
                    consumer.accept(result == null ? new ArrayList<>() : result);
                });
            } else {
                // 获取权限组默认包含的权限
                List<String> defaultResult = getPermissionList().get(group);
                // Below Android 12 a known group yields the fixed-size list from
                // getPermissionList, while an unknown group yields a new empty ArrayList.
                consumer.accept(defaultResult == null ? new ArrayList<>() : defaultResult);
            }
        }
    }

    /**
     * 读取多媒体图片{@link MediaStore.Images#EXTERNAL_CONTENT_URI}
     * 根据不同的安卓版本与外部存储权限申请要求
     * 补充对应的权限
     *
     * 请注意，如果 Environment.isExternalStorageLegacy() 返回 true，则适用于版本 Android 10.0（API 级别 29）或以下的行为。
     *
     * @return 需要申请的权限
     */
    public static Collection<String> getReadMediaImagesPermissionList() {
        // The permissions needed depend on the device release, the app's target SDK and whether
        // legacy external storage is in effect. Examples: device 33 with target 33 needs only
        // READ_MEDIA_IMAGES; device 33 with target 31 needs READ_MEDIA_IMAGES and
        // READ_EXTERNAL_STORAGE, plus write access only when storage is legacy; device 30 with
        // target 30 and scoped storage needs only read access; device 28 needs read and write.
        Collection<String> result = new ArrayList<>();
        // Reading the release once keeps all four branches consistent.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.TIRAMISU &&
                AndroidX.getTargetSDK() >= Build.VERSION_CODES.TIRAMISU) {
            //  Android 13 {@link Build.VERSION_CODES#TIRAMISU}
            // 直接申请读取媒体图片权限
            result.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else if (sdk >= Build.VERSION_CODES.TIRAMISU &&
                AndroidX.getTargetSDK() < Build.VERSION_CODES.TIRAMISU) {
            // Android 13 {@link Build.VERSION_CODES#TIRAMISU} 及以上的版本，
            // 且应用的目标版本 target_sdk 小于 Android 13
            result.add(Manifest.permission.READ_MEDIA_IMAGES);
            // With a target below 13 on a 13+ device, the older read permission is requested
            // alongside the new media permission.
            result.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            // Environment.isExternalStorageLegacy exists from API 29, and this branch only runs on
            // API 33+, so the call is always valid here.
            if (Environment.isExternalStorageLegacy() || AndroidX.getTargetSDK() < Build.VERSION_CODES.Q) {
                // Write access is added for legacy storage, or when the target is below Android
                // 10.
                result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (sdk >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy() &&
                AndroidX.getTargetSDK() >= Build.VERSION_CODES.Q) {
            // 开启了分区存储 scoped storage
            result.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            // 旧版存储模型，需要读写外部存储权限
            result.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            // This final branch also covers devices below Android 10; because the && in the
            // previous condition stops at the SDK check first, isExternalStorageLegacy is never
            // called on releases that lack it.
            result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The result holds one to three entries and never contains duplicates.
        return result;
    }

    /**
     * 使用自定义权限和读取媒体图片权限
     * 读取多媒体图片{@link MediaStore.Images#EXTERNAL_CONTENT_URI}
     */
    public static Collection<String> getReadMediaImagesPermissionWithPermissions(String... permissions) {
        // Merges extra names through a HashSet, as the location variant does, so duplicates
        // disappear and the input order is lost.
        Collection<String> result = new HashSet<>(getReadMediaImagesPermissionList());
        if (permissions != null && permissions.length > 0) {
            // A null or empty varargs array leaves just the image permissions.
            result.addAll(Arrays.asList(permissions));
        }
        // The returned copy is a mutable ArrayList.
        return new ArrayList<>(result);
    }

    /**
     * 使用自定义权限和读取媒体图片权限
     * 读取多媒体图片{@link MediaStore.Images#EXTERNAL_CONTENT_URI}
     */
    public static Collection<String> getReadMediaImagesPermissionWithPermissions(Collection<String> permissions) {
        // A null collection becomes an empty array before delegating.
        return getReadMediaImagesPermissionWithPermissions(permissions != null ? permissions.toArray(new String[0]) : new String[0]);
    }

    /**
     * For each group name read from Manifest.permission_group (UNDEFINED excluded), asks for its
     * members and stores the group with its Permission list in the caller's map. On Android 12+
     * each put runs on the pool thread of that group's lookup, after this method has returned, so
     * puts for different groups can arrive from different threads. Below 12 the map is complete on
     * return.
     */
    public static void setGroupOfPlatformPermission(Map<PermissionGroup, List<Permission>> result) {
        Collection<String> list = getPermissionListByManifest(ManifestType.PERMISSION_GROUP);
        for (String g : list) {
            // A group with no known members is still stored, with an empty list, because
            // getPlatformPermissionsForGroup never passes null.
            getPlatformPermissionsForGroup(g, value -> result.put(new PermissionGroup(g), ListX.map(value, Permission::new)));
        }
    }

    /**
     * Builds the inverse map, from each Permission to its PermissionGroup, filling the caller's
     * map with the same threading as setGroupOfPlatformPermission.
     */
    public static void setPlatformPermissionsForGroup(Map<Permission, PermissionGroup> result) {
        Collection<String> list = getPermissionListByManifest(ManifestType.PERMISSION_GROUP);
        for (String g : list) {
            // If a permission name appears in several groups, the group whose callback runs last
            // wins, and on Android 12+ that order depends on when the callbacks complete.
            getPlatformPermissionsForGroup(g, value -> {
                for (String v : value) {
                    // New Permission and PermissionGroup objects are created for every entry;
                    // whether equal names collapse into one key depends on how those classes
                    // define equality.
                    result.put(new Permission(v), new PermissionGroup(g));
                }
            });
        }
    }
}
