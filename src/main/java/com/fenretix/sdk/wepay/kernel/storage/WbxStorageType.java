package com.fenretix.sdk.wepay.kernel.storage;

import android.os.Environment;

/**
 * The directories the SDK stores files in, named as android.os.Environment names them.
 */
public enum WbxStorageType {
    DIRECTORY_DOCUMENTS(Environment.DIRECTORY_DOCUMENTS);

    private final String env;

    WbxStorageType(String env) {
        this.env = env;
    }

    public String getEnv() {
        return env;
    }
}
