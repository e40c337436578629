package com.king.camera.scan.analyze;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageProxy;

import com.king.camera.scan.AnalyzeResult;

/**
 * Stand-in for camera-scan's {@code com.king.camera.scan.analyze.Analyzer} (library not served): reads a
 * camera frame and reports what it found, or a failure when it found nothing.
 */
public interface Analyzer<T> {
    void analyze(@NonNull ImageProxy imageProxy, @NonNull OnAnalyzeListener<T> listener);

    interface OnAnalyzeListener<T> {
        void onSuccess(@NonNull AnalyzeResult<T> result);

        void onFailure(@Nullable Exception e);
    }
}
