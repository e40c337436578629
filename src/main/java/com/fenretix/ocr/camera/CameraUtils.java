package com.fenretix.ocr.camera;

import android.hardware.Camera;

/**
 * Holds the one camera the OCR screen works with.
 */
public final class CameraUtils {

    private static Camera sCamera;

    private CameraUtils() {
    }

    /**
     * Opens the back camera, releasing the one opened before (a camera can be held only once).
     *
     * @return the camera, or null when there is none or it can't be opened.
     */
    public static synchronized Camera openCamera() {
        if (sCamera != null) {
            sCamera.release();
            sCamera = null;
        }
        try {
            sCamera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return sCamera;
    }

    /**
     * @return the camera last opened, or null.
     */
    public static synchronized Camera getCamera() {
        return sCamera;
    }
}
