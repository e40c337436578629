package com.welmebex.ehb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.lifecycle.ProcessCameraProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's android.hardware.Camera with the lens of CameraX's stand-in: with
 * {@code -Dcamera.image}, a one-shot preview callback set while the preview runs gets that image,
 * scaled to the preview size, as the next NV21 frame (JFIF's full-range YCbCr) on the main looper.
 */
@Implements(Camera.class)
public class ShadowLensCamera extends ShadowCamera {
    @Override
    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        String path = System.getProperty(ProcessCameraProvider.LENS_IMAGE_PROPERTY);
        if (callback != null && path != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isPreviewing()) invokePreviewCallback(nv21(BitmapFactory.decodeFile(path)));
            });
        }
    }

    private byte[] nv21(Bitmap image) {
        Camera.Size size = getParameters().getPreviewSize();
        int width = size.width, height = size.height;
        int[] pixels = new int[width * height];
        Bitmap.createScaledBitmap(image, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int r = pixels[i] >> 16 & 0xff, g = pixels[i] >> 8 & 0xff, b = pixels[i] & 0xff;
            frame[i] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
            int x = i % width, y = i / width, vu = pixels.length + y / 2 * width + x;
            if (x % 2 == 0 && y % 2 == 0) {
                frame[vu] = (byte) Math.round(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
                frame[vu + 1] = (byte) Math.round(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
            }
        }
        return frame;
    }
}
