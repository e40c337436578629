package com.king.camera.scan.config;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in for camera-scan's {@code com.king.camera.scan.config.AdaptiveCameraConfig} (library not
 * served). The library fits the analysis resolution to the screen; the stand-in camera has one image
 * size, so it keeps the plain options.
 */
public class AdaptiveCameraConfig extends CameraConfig {
    public AdaptiveCameraConfig(@NonNull Context context) {
    }
}
