package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Part of the CameraX stand-in: the frame that the stand-in camera makes from its lens image (a
 * bitmap), as planar YUV_420_888 (pixel stride 1) with rotation 0. Closing it lets the camera send the
 * next frame.
 */
public final class BitmapImageProxy implements ImageProxy {
    private final Bitmap bitmap;
    private final Runnable onClose;
    private PlaneProxy[] planes;
    private boolean closed;

    public BitmapImageProxy(@NonNull Bitmap bitmap, @NonNull Runnable onClose) {
        this.bitmap = bitmap;
        this.onClose = onClose;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @NonNull
    @Override
    public synchronized PlaneProxy[] getPlanes() {
        if (planes == null) {
            int w = getWidth(), h = getHeight(), cw = w / 2, ch = h / 2;
            int[] argb = new int[w * h];
            bitmap.getPixels(argb, 0, w, 0, 0, w, h);
            byte[] y = new byte[w * h], u = new byte[cw * ch], v = new byte[cw * ch];
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    int c = argb[i * w + j], r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                    y[i * w + j] = (byte) clamp((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                    if (i % 2 == 0 && j % 2 == 0 && i / 2 < ch && j / 2 < cw) {
                        u[i / 2 * cw + j / 2] = (byte) clamp((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                        v[i / 2 * cw + j / 2] = (byte) clamp((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                    }
                }
            }
            planes = new PlaneProxy[]{plane(y, w), plane(u, cw), plane(v, cw)};
        }
        return planes;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private static PlaneProxy plane(byte[] data, int rowStride) {
        return new PlaneProxy() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @NonNull
            @Override
            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(data);
            }
        };
    }

    @NonNull
    @Override
    public ImageInfo getImageInfo() {
        return () -> 0;
    }

    @NonNull
    @Override
    public Bitmap toBitmap() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    public void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        onClose.run();
    }
}
