package com.king.camera.scan;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.king.camera.scan.analyze.Analyzer;
import com.king.camera.scan.config.CameraConfig;

/**
 * Stand-in for camera-scan's {@code com.king.camera.scan.CameraScan} (library not served): a camera whose
 * frames go through an analyzer, with results reported to a callback.
 */
public abstract class CameraScan<T> {
    public abstract CameraScan<T> setCameraConfig(@NonNull CameraConfig cameraConfig);

    public abstract CameraScan<T> setAnalyzeImage(boolean analyze);

    public abstract CameraScan<T> setAnalyzer(@Nullable Analyzer<T> analyzer);

    public abstract CameraScan<T> setOnScanResultCallback(@Nullable OnScanResultCallback<T> callback);

    public abstract CameraScan<T> bindFlashlightView(@Nullable View flashlightView);

    /**
     * Below this ambient light (lux) the flashlight view is shown.
     */
    public abstract CameraScan<T> setDarkLightLux(float lightLux);

    /**
     * At or above this ambient light (lux) the flashlight view is hidden again, unless the torch is on.
     */
    public abstract CameraScan<T> setBrightLightLux(float lightLux);

    public abstract void startCamera();

    public abstract void enableTorch(boolean torch);

    public abstract boolean isTorchEnabled();

    public abstract void release();

    public interface OnScanResultCallback<T> {
        void onScanResultCallback(@NonNull AnalyzeResult<T> result);

        default void onScanResultFailure() {
        }
    }
}
