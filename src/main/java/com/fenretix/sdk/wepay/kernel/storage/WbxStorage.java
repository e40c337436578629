package com.fenretix.sdk.wepay.kernel.storage;

import java.io.File;

/**
 * Where the SDK keeps its files: external storage when it may, else the app's internal files.
 */
public interface WbxStorage {

    static WbxStorage getInstance() {
        return WbxStorageImpl.getInstance();
    }

    void clear();

    File getExternalStorageParentFile(WbxStorageType type);

    File getInternalStorageParentFile(WbxStorageType type);

    File getStorageParentFileCompat(WbxStorageType type);

    boolean isInternalStorageParentFile(File file);
}
