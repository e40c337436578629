/*
 * A SurfaceView that opens a camera when its surface is created, picks a preview size that fits
 * the screen's shape, and shows the live preview on it. The surface callbacks drive the camera:
 * surfaceCreated opens, configures and starts it, surfaceDestroyed stops the preview, and release
 * frees the camera. Orientation readings from the sensor controller rotate the preview in fixed
 * steps, and mCurrentDegrees holds the last angle applied. setUseSensorPortrait takes effect in
 * both surfaceCreated and onOrientationChanged, so it should be set before the surface is created.
 * The flash methods read the camera parameters, change the flash mode and write them back.
 */
package com.fenretix.ocr.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback,
        SensorController.OrientationEventListener {

    private static final String TAG = "CameraPreview";
    /**
     * Upper bound on the shorter edge of a preview size when filtering candidates.
     */
    private static final int IMAGE_QUALITY_1080P = 1080;
    private final SurfaceHolder mSurfaceHolder;
    private final SensorController mSensorController;
    private Camera mCamera;
    /**
     * Last rotation passed to setDisplayOrientation; it is compared against new angles so repeated
     * sensor events don't reapply the same value.
     */
    private int mCurrentDegrees = 0;
    private AutoFocusManager mAutoFocusManager;
    /**
     * Set to true in surfaceDestroyed and back to false at the start of surfaceCreated.
     */
    private boolean mSurfaceDestroyed;

    /**
     * Chooses between the portrait and landscape rules in surfaceCreated and onOrientationChanged.
     */
    private boolean mUseSensorPortrait;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    /**
     * Every shorter constructor chains to this one, and passing defStyleRes to super needs API 21.
     * Registering this as the holder callback lets surface lifecycle events open and stop the
     * camera.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setKeepScreenOn(true);
        // deprecated setting, but required on Android versions prior to 3.0
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Orientation readings come back through onOrientationChanged, because this view is
        // registered as the listener.
        mSensorController = new SensorController(context);
        mSensorController.setOrientationEventListener(this);
    }

    @Deprecated
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizeList, int targetWidth, int targetHeight) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) targetWidth / targetHeight;
        if (sizeList == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        // This large starting value lets the first candidate always win.
        double minDiff = 999999.0;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizeList) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            for (Camera.Size size : sizeList) {
                if (Math.abs(size.height - targetHeight) < minDiff && size.width != size.height) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    // 在 getOptimalPreviewSize 基础上加入分辨率过滤：
    // 只考虑较短边不超过 min(目标高度, IMAGE_QUALITY_1080P) 的尺寸，找不到时退回 getOptimalPreviewSize
    private Camera.Size getOptimalPreviewSizeFiltered(List<Camera.Size> sizeList, int targetWidth, int targetHeight) {
        final double ASPECT_TOLERANCE = 0.1;
        float targetRatio = (float) targetWidth / targetHeight;
        int resolution = Math.min(targetHeight, IMAGE_QUALITY_1080P);
        // Only the height of inputSize is read, and it equals resolution.
        Size inputSize = new Size(Math.round(targetRatio * resolution), resolution);
        List<Camera.Size> filteredSizeList = resolutionFilter(sizeList, resolution);
        Camera.Size optimalSize = null;
        double minDiff = 999999.0;
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : filteredSizeList) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - inputSize.getHeight()) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - inputSize.getHeight());
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            for (Camera.Size size : filteredSizeList) {
                if (Math.abs(size.height - inputSize.getHeight()) < minDiff && size.width != size.height) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - inputSize.getHeight());
                }
            }
        }
        // Falls back to the unfiltered list, for example when every size's shorter edge is above
        // the cap.
        if (optimalSize == null) {
            optimalSize = getOptimalPreviewSize(sizeList, targetWidth, targetHeight);
        }
        return optimalSize;
    }

    //加入了分辨率过滤
    private List<Camera.Size> resolutionFilter(List<Camera.Size> sizeList, int resolution) {
        List<Camera.Size> filteredSizeList = new ArrayList<>();
        for (Camera.Size size : sizeList) {
            if (Math.min(size.width, size.height) <= resolution) {
                filteredSizeList.add(size);
            }
        }
        return filteredSizeList;
    }

    private void setCameraDisplayOrientationLandscape(int cameraDegrees) {
        setCameraDisplayOrientationLandscape(cameraDegrees, false);
    }

    /**
     * force lets surfaceCreated apply the rotation to a freshly opened camera even when
     * mCurrentDegrees already holds that value. mCamera must be non-null.
     */
    private void setCameraDisplayOrientationLandscape(int cameraDegrees, boolean force) {
        if (mCurrentDegrees != cameraDegrees || force) {
            mCamera.setDisplayOrientation(cameraDegrees);
            mCurrentDegrees = cameraDegrees;
        }
    }

    public void addCallback() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.addCallback(this);
        }
    }

    /**
     * Requests autofocus with no completion callback. Any exception is swallowed, for example when
     * focus is requested while no preview is running.
     */
    public void focus() {
        if (mCamera != null) {
            try {
                mCamera.autoFocus(null);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public int getCameraRotationDegrees() {
        return mCurrentDegrees;
    }

    public boolean isSurfaceDestroyed() {
        return mSurfaceDestroyed;
    }

    public boolean isUseSensorPortrait() {
        return mUseSensorPortrait;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (mCamera == null || mSurfaceHolder == null) {
            return;
        }
        if (mUseSensorPortrait) {
            if (orientation > 170 && orientation < 190) {
                setCameraDisplayOrientationLandscape(270);
            } else {
                setCameraDisplayOrientationLandscape(90);
            }
        } else {
            if (orientation > 80 && orientation < 100) {
                setCameraDisplayOrientationLandscape(180);
            } else if (orientation > 260 && orientation < 280) {
                setCameraDisplayOrientationLandscape(0);
            }
        }
    }

    /**
     * Calls surfaceCreated directly, which reopens the camera on the existing holder without
     * waiting for a new surface event.
     */
    public void onRestart() {
        onStart();
        surfaceCreated(mSurfaceHolder);
    }

    public void onStart() {
        // Re-registers the callback, since surfaceDestroyed removes it.
        addCallback();
        if (mSensorController != null) {
            mSensorController.onStart();
            // Each start installs a new listener that forwards focus requests to autofocus.
            mSensorController.setCameraFocusListener(new SensorController.CameraFocusListener() {
                @Override
                public void onFocus() {
                    focus();
                }
            });
        }
    }

    public void onStop() {
        if (mSensorController != null) {
            mSensorController.onStop();
        }
    }

    /**
     * Stops the preview first, then releases the camera and clears the field so the null checks
     * elsewhere skip it.
     */
    public void release() {
        stop();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void removeCallback() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }
    }

    /**
     * Any value other than OFF, AUTO or TORCH changes nothing. A new flash mode takes effect only
     * once the parameters are written back with setParameters.
     */
    public void setFlashLight(@FlashType int mode) {
        if (null != mCamera) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (mode == FlashType.OFF) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
            } else if (mode == FlashType.AUTO) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                mCamera.setParameters(parameters);
            } else if (mode == FlashType.TORCH) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
            }
        }
    }

    public void setUseSensorPortrait(boolean mUseSensorPortrait) {
        this.mUseSensorPortrait = mUseSensorPortrait;
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    /**
     * Clears the preview callback before stopping the preview. The camera stays open, so
     * startPreview can resume it.
     */
    public void stop() {
        if (mCamera != null) {
            // Call stopPreview() to stop updating the preview surface.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            if (mAutoFocusManager != null) {
                mAutoFocusManager.stop();
                mAutoFocusManager = null;
            }

        }
    }

    /**
     * Does nothing here; the preview size comes from the screen metrics in surfaceCreated, not
     * from this surface's size.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * If openCamera returns null, mCamera stays null, and every other method that checks it does
     * nothing.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceDestroyed = false;

        // Open the camera and configure the preview.
        mCamera = CameraUtils.openCamera();
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Size> sizeList = params.getSupportedPreviewSizes();
            int screenWith = this.getContext().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = this.getContext().getResources().getDisplayMetrics().heightPixels;
            // The screen dimensions are swapped so the target matches the camera's landscape
            // sizes, and the rotation is set to 90. Example: a 1080x2340 screen becomes a
            // 2340x1080 target. In landscape mode mCurrentDegrees keeps its earlier value,
            // starting at 0.
            if (mUseSensorPortrait) {
                mCurrentDegrees = 90;
                int temp = screenHeight;
                screenHeight = screenWith;
                screenWith = temp;
            }
            Camera.Size optimalSize = getOptimalPreviewSizeFiltered(sizeList, screenWith, screenHeight);
            params.setPreviewSize(optimalSize.width, optimalSize.height);
            mCamera.setParameters(params);
            mCamera.setPreviewDisplay(holder);

            // Forced so that the newly opened camera gets the rotation even when the angle is
            // unchanged.
            setCameraDisplayOrientationLandscape(mCurrentDegrees, true);
            mCamera.startPreview();
            focus();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Removes the callback and stops the preview but keeps the camera open; release() frees it.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceDestroyed = true;
        holder.removeCallback(this);
        stop();
    }

    /**
     * Toggles between off and torch, and returns true only when the torch was just turned on. Any
     * mode other than off, such as auto, becomes off. A null flash mode returns false without
     * changing anything.
     */
    public boolean switchFlashLight() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            String flashMode = parameters.getFlashMode();
            if (flashMode == null) {
                return false;
            }

            if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
                return true;
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                return false;
            }
        }
        return false;
    }

    /**
     * Same toggle as switchFlashLight, but returns the FlashType constant for the new state.
     */
    public int switchFlashLight2() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            String flashMode = parameters.getFlashMode();
            if (flashMode == null) {
                return FlashType.OFF;
            }

            if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
                return FlashType.TORCH;
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                return FlashType.OFF;
            }
        }
        return FlashType.OFF;
    }

}
