package com.king.camera.scan;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for camera-scan's {@code com.king.camera.scan.AnalyzeResult} (library not served): the frame
 * an analyzer read and what it read from it.
 */
public class AnalyzeResult<T> {
    private final Bitmap bitmap;
    private final T result;

    public AnalyzeResult(@Nullable Bitmap bitmap, @NonNull T result) {
        this.bitmap = bitmap;
        this.result = result;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    @NonNull
    public T getResult() {
        return result;
    }
}
