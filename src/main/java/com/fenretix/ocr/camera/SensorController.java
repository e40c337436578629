package com.fenretix.ocr.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Follows the accelerometer while started: reports the device orientation in degrees (0 upright,
 * clockwise, as OrientationEventListener does) and asks for a focus once the device comes to rest
 * after it was moved.
 */
public class SensorController implements SensorEventListener {

    public interface OrientationEventListener {
        void onOrientationChanged(int orientation);
    }

    public interface CameraFocusListener {
        void onFocus();
    }

    /** Summed change of the three axes (m/s²) that counts as a move. */
    private static final float MOVE_THRESHOLD = 1.4f;
    /** Time at rest after a move before focusing. */
    private static final long STILL_MS = 500L;

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private OrientationEventListener mOrientationEventListener;
    private CameraFocusListener mCameraFocusListener;

    private float mLastX, mLastY, mLastZ;
    private boolean mHasLast;
    private boolean mMoved;
    private long mLastMoveTime;

    public SensorController(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setOrientationEventListener(OrientationEventListener listener) {
        mOrientationEventListener = listener;
    }

    public void setCameraFocusListener(CameraFocusListener listener) {
        mCameraFocusListener = listener;
    }

    public void onStart() {
        mHasLast = false;
        mMoved = false;
        if (mAccelerometer != null) {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void onStop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
        float x = event.values[0], y = event.values[1], z = event.values[2];
        reportOrientation(x, y, z);

        long now = SystemClock.elapsedRealtime();
        if (mHasLast) {
            float delta = Math.abs(x - mLastX) + Math.abs(y - mLastY) + Math.abs(z - mLastZ);
            if (delta > MOVE_THRESHOLD) {
                mMoved = true;
                mLastMoveTime = now;
            } else if (mMoved && now - mLastMoveTime > STILL_MS) {
                mMoved = false;
                if (mCameraFocusListener != null) mCameraFocusListener.onFocus();
            }
        }
        mLastX = x;
        mLastY = y;
        mLastZ = z;
        mHasLast = true;
    }

    private void reportOrientation(float x, float y, float z) {
        if (mOrientationEventListener == null) return;
        // Lying flat gives no orientation: the gravity in the screen plane must outweigh the rest.
        float planar = x * x + y * y;
        if (planar * 4 < z * z) return;
        int orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(y, -x)));
        orientation = ((orientation % 360) + 360) % 360;
        mOrientationEventListener.onOrientationChanged(orientation);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
