package com.king.camera.scan.config;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;

/**
 * Stand-in for camera-scan's {@code com.king.camera.scan.config.CameraConfig} (library not served): the
 * options the scan applies when it opens the camera.
 */
public class CameraConfig {
    @NonNull
    public CameraSelector options(@NonNull CameraSelector.Builder builder) {
        return builder.build();
    }
}
