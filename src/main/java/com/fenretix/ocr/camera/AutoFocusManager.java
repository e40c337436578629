package com.fenretix.ocr.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps a camera focused: autofocuses again a while after each focus completes, until stopped.
 */
public class AutoFocusManager implements Camera.AutoFocusCallback, Runnable {

    private static final long INTERVAL_MS = 2000L;

    private final Camera mCamera;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStopped;

    public AutoFocusManager(Camera camera) {
        this.mCamera = camera;
        run();
    }

    @Override
    public synchronized void run() {
        if (mStopped) return;
        try {
            mCamera.autoFocus(this);
        } catch (RuntimeException e) {
            // the preview is not running: try again later
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera camera) {
        if (!mStopped) mHandler.postDelayed(this, INTERVAL_MS);
    }

    public synchronized void stop() {
        mStopped = true;
        mHandler.removeCallbacks(this);
        try {
            mCamera.cancelAutoFocus();
        } catch (RuntimeException e) {
            // already released
        }
    }
}
