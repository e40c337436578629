package com.king.camera.scan.util;

import android.graphics.Point;

/**
 * Stand-in for camera-scan's {@code com.king.camera.scan.util.PointUtils} (library not served).
 */
public final class PointUtils {
    private PointUtils() {
    }

    /**
     * Maps a point of a source image onto a view that shows the image scaled to fill it (centre crop):
     * both axes use the larger of the two scale factors and the overflow is cut evenly on both sides.
     */
    public static Point transform(int x, int y, int srcWidth, int srcHeight, int destWidth, int destHeight) {
        float scale = Math.max((float) destWidth / srcWidth, (float) destHeight / srcHeight);
        float offsetX = (destWidth - srcWidth * scale) / 2;
        float offsetY = (destHeight - srcHeight * scale) / 2;
        return new Point((int) (x * scale + offsetX), (int) (y * scale + offsetY));
    }
}
