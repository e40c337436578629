package com.king.camera.scan;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.king.camera.scan.analyze.Analyzer;
import com.king.camera.scan.config.CameraConfig;

import java.util.concurrent.Executor;

/**
 * Stand-in for camera-scan's {@code com.king.camera.scan.BaseCameraScan} (library not served): binds a
 * preview and an image analysis to the activity's lifecycle and passes each frame, while analysis is on,
 * to the analyzer; results and failures go to the callback on the main thread. The torch is a flag of
 * the stand-in camera; the flashlight view follows the light sensor, if the device has one.
 */
public class BaseCameraScan<T> extends CameraScan<T> implements SensorEventListener {
    private final ComponentActivity activity;
    private final PreviewView previewView;
    private final Executor mainExecutor;
    private CameraConfig cameraConfig = new CameraConfig();
    private Analyzer<T> analyzer;
    private OnScanResultCallback<T> callback;
    private View flashlightView;
    private volatile boolean analyzeImage = true;
    private boolean torch;
    private float darkLightLux = 45f;
    private float brightLightLux = 100f;
    private ListenableFuture<ProcessCameraProvider> providerFuture;
    private SensorManager sensorManager;

    public BaseCameraScan(@NonNull ComponentActivity activity, @NonNull PreviewView previewView) {
        this.activity = activity;
        this.previewView = previewView;
        this.mainExecutor = ContextCompat.getMainExecutor(activity);
    }

    @Override
    public CameraScan<T> setCameraConfig(@NonNull CameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
        return this;
    }

    @Override
    public CameraScan<T> setAnalyzeImage(boolean analyze) {
        this.analyzeImage = analyze;
        return this;
    }

    @Override
    public CameraScan<T> setAnalyzer(@Nullable Analyzer<T> analyzer) {
        this.analyzer = analyzer;
        return this;
    }

    @Override
    public CameraScan<T> setOnScanResultCallback(@Nullable OnScanResultCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public CameraScan<T> bindFlashlightView(@Nullable View flashlightView) {
        this.flashlightView = flashlightView;
        return this;
    }

    @Override
    public CameraScan<T> setDarkLightLux(float lightLux) {
        this.darkLightLux = lightLux;
        return this;
    }

    @Override
    public CameraScan<T> setBrightLightLux(float lightLux) {
        this.brightLightLux = lightLux;
        return this;
    }

    @Override
    public void startCamera() {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null) sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        providerFuture = ProcessCameraProvider.getInstance(activity);
        providerFuture.addListener(() -> {
            try {
                CameraSelector selector = cameraConfig.options(new CameraSelector.Builder());
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                ImageAnalysis analysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();
                analysis.setAnalyzer(mainExecutor, image -> {
                    Analyzer<T> current = analyzer;
                    if (!analyzeImage || current == null) {
                        image.close();
                        return;
                    }
                    current.analyze(image, new Analyzer.OnAnalyzeListener<T>() {
                        @Override
                        public void onSuccess(@NonNull AnalyzeResult<T> result) {
                            image.close();
                            if (analyzeImage && callback != null) callback.onScanResultCallback(result);
                        }

                        @Override
                        public void onFailure(@Nullable Exception e) {
                            image.close();
                            if (callback != null) callback.onScanResultFailure();
                        }
                    });
                });
                ProcessCameraProvider provider = providerFuture.get();
                provider.unbindAll();
                provider.bindToLifecycle(activity, selector, preview, analysis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, mainExecutor);
    }

    @Override
    public void enableTorch(boolean torch) {
        this.torch = torch;
        if (flashlightView != null) flashlightView.setSelected(torch);
    }

    @Override
    public boolean isTorchEnabled() {
        return torch;
    }

    @Override
    public void release() {
        analyzeImage = false;
        if (sensorManager != null) sensorManager.unregisterListener(this);
        try {
            if (providerFuture != null) providerFuture.get().unbindAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (flashlightView == null) return;
        float lux = event.values[0];
        if (lux <= darkLightLux) {
            flashlightView.setVisibility(View.VISIBLE);
        } else if (lux >= brightLightLux && !torch) {
            flashlightView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
