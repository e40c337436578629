package com.king.camera.scan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.king.camera.scan.analyze.Analyzer;

/**
 * Stand-in for camera-scan's {@code com.king.camera.scan.BaseCameraScanActivity} (library not served): a
 * screen with a camera preview whose frames go through {@link #createAnalyzer()}; it asks for the camera
 * permission first and closes when it is refused.
 */
public abstract class BaseCameraScanActivity<T> extends AppCompatActivity implements CameraScan.OnScanResultCallback<T> {
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 0x86;

    protected PreviewView previewView;
    protected View ivFlashlight;
    private CameraScan<T> mCameraScan;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initUI();
    }

    public void initUI() {
        previewView = findViewById(getPreviewViewId());
        int flashlightId = getFlashlightId();
        if (flashlightId != View.NO_ID) {
            ivFlashlight = findViewById(flashlightId);
            if (ivFlashlight != null) ivFlashlight.setOnClickListener(v -> onClickFlashlight());
        }
        mCameraScan = new BaseCameraScan<>(this, previewView);
        initCameraScan(mCameraScan);
        startCamera();
    }

    public void initCameraScan(@NonNull CameraScan<T> cameraScan) {
        cameraScan.setAnalyzer(createAnalyzer())
                .bindFlashlightView(ivFlashlight)
                .setOnScanResultCallback(this);
    }

    public void onClickFlashlight() {
        mCameraScan.enableTorch(!mCameraScan.isTorchEnabled());
    }

    public void startCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mCameraScan.startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCameraScan.startCamera();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        mCameraScan.release();
        super.onDestroy();
    }

    public CameraScan<T> getCameraScan() {
        return mCameraScan;
    }

    public abstract int getLayoutId();

    public abstract int getPreviewViewId();

    public int getFlashlightId() {
        return View.NO_ID;
    }

    @Nullable
    public abstract Analyzer<T> createAnalyzer();
}
