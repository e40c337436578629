package com.fenretix.ocr.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers used when saving images.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return the file at the path, or null for a null or blank path.
     */
    public static File getFileByPath(final String filePath) {
        return filePath == null || filePath.trim().isEmpty() ? null : new File(filePath);
    }

    /**
     * Creates the file and its parent directories when missing.
     *
     * @return true when the file exists as a plain file afterwards.
     */
    public static boolean createOrExistsFile(final File file) {
        if (file == null) return false;
        if (file.exists()) return file.isFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes each non-null stream, ignoring failures.
     */
    public static void closeIO(final Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
