/*
 * Repacks a three-plane YUV 4:2:0 camera frame from an ImageProxy into one NV21 byte array. The
 * array holds the full Y plane first, then interleaved V,U pairs at half width and half height. It
 * reads with absolute ByteBuffer.get, so the plane buffers' positions are left untouched, and it
 * returns the array wrapped in a ByteBuffer.
 */
package com.fenretix.sensebelt;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

/**
 * 图像转换工具类
 */
public class EhkBaltIdsImages {
    /**
     * YUV420 转换为 NV21
     * @param image 要转换的图像
     * @return ByteBuffer 转换后的图像
     */
    public static ByteBuffer yuv420ToNv21(final ImageProxy image) {
        // Plane order 0, 1, 2 is taken to be Y, U, V.
        final int width = image.getWidth();
        final int height = image.getHeight();
        final ImageProxy.PlaneProxy yPlane = image.getPlanes()[0];
        final ImageProxy.PlaneProxy uPlane = image.getPlanes()[1];
        final ImageProxy.PlaneProxy vPlane = image.getPlanes()[2];

        final ByteBuffer yBuffer = yPlane.getBuffer();
        final ByteBuffer uBuffer = uPlane.getBuffer();
        final ByteBuffer vBuffer = vPlane.getBuffer();

        int bufferIndex = 0;
        // VU 交错数据紧跟在 Y 平面之后
        int uvIndex = width * height;
        // NV21 holds one luma byte per pixel plus one V and one U byte per 2x2 block. For 640x480
        // that is 307200 + 153600 = 460800 bytes.
        final int total = (int) (width * height * 3.0F / 2.0F);
        final byte[] data = new byte[total];
        final int halfWidth = width / 2;
        final int halfHeight = height / 2;

        final int uRowStride = uPlane.getRowStride();
        final int uPixelStride = uPlane.getPixelStride();
        final int yRowStride = yPlane.getRowStride();
        final int yPixelStride = yPlane.getPixelStride();
        // One pass over the luma rows also fills the chroma area, using only the top-left
        // halfHeight by halfWidth block of loop indices.
        for (int i = 0; i < height; ++i) {
            int yPos = i * yRowStride;
            // Row i of the chroma planes is read directly. This is valid only while i <
            // halfHeight, which the condition below ensures.
            int uPos = i * uRowStride;

            for (int j = 0; j < width; ++j) {
                data[bufferIndex++] = yBuffer.get(yPos + j * yPixelStride);
                // Each chroma sample is copied exactly once, giving halfWidth * halfHeight pairs
                // that fill the space from width*height to total.
                if ((i < halfHeight) && (j < halfWidth)) {
                    // The V plane is indexed with the U plane's row and pixel strides, so both
                    // chroma planes must share the same layout. V is written before U because NV21
                    // stores the chroma as V,U pairs.
                    int v = uPos + j * uPixelStride;
                    data[uvIndex++] = vBuffer.get(v);
                    data[uvIndex++] = uBuffer.get(v);
                }
            }
        }
        // Wraps the array without copying, so the returned buffer's position is 0 and its limit is
        // total.
        return ByteBuffer.wrap(data);
    }
}
