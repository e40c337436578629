package com.welmebex.ehb;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Stand-in for the device's YuvImage codec, which Robolectric lacks: compressToJpeg turns the NV21
 * bytes of the image, within the rectangle, into the JPEG of that picture (JFIF's full-range YCbCr).
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] yuv = image.getYuvData();
        int[] strides = image.getStrides();
        int width = rectangle.width();
        int[] pixels = new int[width * rectangle.height()];
        for (int i = 0; i < pixels.length; i++) {
            int x = rectangle.left + i % width, y = rectangle.top + i / width;
            int vu = strides[0] * image.getHeight() + y / 2 * strides[1] + (x & ~1);
            int l = yuv[y * strides[0] + x] & 0xff, v = (yuv[vu] & 0xff) - 128, u = (yuv[vu + 1] & 0xff) - 128;
            pixels[i] = Color.rgb(clamp(l + 1.402 * v), clamp(l - 0.344136 * u - 0.714136 * v), clamp(l + 1.772 * u));
        }
        return Bitmap.createBitmap(pixels, width, rectangle.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
