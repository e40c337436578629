/*
 * Chooses the directory where files of a given WbxStorageType are kept, preferring the app's
 * external files directory and falling back to its internal files directory. The last choice for
 * each type is remembered in the WBX_PATH_CONFIG preferences under EXTERNAL_STORAGE_ plus the
 * type's env name, even when the remembered path is internal. getStorageParentFileCompat reuses
 * that path while it still looks usable, and otherwise recomputes it through the external and
 * internal getters.
 */
package com.fenretix.sdk.wepay.kernel.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.fenretix.permissions.PermissionSettings;
import com.fenretix.permissions.PermissionUtils;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.property.Lazy;

import java.io.File;

class WbxStorageImpl implements WbxStorage {

    public final Lazy<SharedPreferences> preferences = new Lazy<SharedPreferences>(() -> this.loadPreferences());

    public static WbxStorage getInstance() {
        return Helper.instance;
    }

    @Override
    public void clear() {
        // Drops every remembered path, so the next compat lookup for each type recomputes its
        // directory.
        preferences.get().edit().clear().apply();
    }

    /**
     * 获取外部储存文件夹
     *
     * @return 若为空则代表外部存储不可用
     */
    @Override
    public File getExternalStorageParentFile(WbxStorageType type) {
        Context context = WbxContext.getInstance().getApplicationContext();
        boolean existsPermissionReadStorage = PermissionSettings.INSTANCE.checkPermission(context,
                PermissionUtils.getReadMediaImagesPermissionList());
        boolean externalStorageEnabled = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // Unmounted storage yields null before any permission check. The compat getter then
        // switches to internal storage.
        if (!externalStorageEnabled) return null;
        // Without read-media permission, the internal directory is returned and also recorded,
        // replacing any external path kept earlier.
        if (!existsPermissionReadStorage) return fallbackToInternal(type);
        PackageInfo meta = null;
        try {
            meta = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    16384);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (meta == null) return fallbackToInternal(type);
        File envFile = context.getExternalFilesDir(type.getEnv());
        // The path is recorded before mkdirs, so the preference is written even if creating the
        // directory fails.
        preferences.get().edit().putString("EXTERNAL_STORAGE_" + type.getEnv(), envFile.getPath()).apply();
        envFile.mkdirs();
        return envFile;
    }

    /**
     * 获取内部储存文件夹
     */
    @Override
    public File getInternalStorageParentFile(WbxStorageType type) {
        Context context = WbxContext.getInstance().getApplicationContext();
        File file = context.getFilesDir();
        return new File(file, type.getEnv());
    }

    /**
     * 以兼容的方式获取文件夹
     */
    @Override
    public File getStorageParentFileCompat(WbxStorageType type) {
        Context context = WbxContext.getInstance().getApplicationContext();
        boolean existsPermissionReadStorage = PermissionSettings.INSTANCE.checkPermission(context,
                PermissionUtils.getReadMediaImagesPermissionList());

        String lastVal = preferences.get().getString("EXTERNAL_STORAGE_" + type.getEnv(), StringX.empty());
        if (!TextUtils.isEmpty(lastVal)) {
            File file = new File(lastVal);
            // A remembered path under /data is reused with no permission or mount check. A
            // /storage path is reused only while permission is held and media is mounted. For
            // example, if a stored /storage path's permission has been revoked, it fails here. The
            // external getter then falls back to internal, and the stored value is replaced by the
            // internal path.
            if (file.getPath().startsWith("/data")) {
                return file;
            }
            if (file.getPath().startsWith("/storage") && existsPermissionReadStorage
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return file;
            }
        }
        File parentFile = getExternalStorageParentFile(type);
        // On null, the internal directory is returned but not recorded, so the next call checks
        // external storage again.
        if (parentFile == null) return getInternalStorageParentFile(type);
        return parentFile;
    }

    /**
     * 判断路径是否为内部存储
     *
     * @param file 路径
     */
    @Override
    public boolean isInternalStorageParentFile(File file) {
        return file.getPath().startsWith(
                WbxContext.getInstance().getApplicationContext().getFilesDir().getPath());
    }

    /**
     * reset storage mode to internal
     */
    public final File fallbackToInternal(WbxStorageType type) {
        File internalFilesDir = getInternalStorageParentFile(type);
        preferences.get().edit().putString("EXTERNAL_STORAGE_" + type.getEnv(), internalFilesDir.getPath()).apply();
        return internalFilesDir;
    }

    private SharedPreferences loadPreferences() {
        return WbxContext.getInstance().getApplicationContext()
                .getSharedPreferences("WBX_PATH_CONFIG", Context.MODE_PRIVATE);
    }

    public static final class Helper {
        /**
         * Created the first time Helper is touched, because the JVM initializes a nested class
         * lazily and only once.
         */
        public static final WbxStorage instance = new WbxStorageImpl();
    }

}
