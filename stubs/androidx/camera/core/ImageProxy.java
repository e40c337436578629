package androidx.camera.core;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Stand-in for CameraX's {@code androidx.camera.core.ImageProxy} (library not served): one camera frame in
 * YUV_420_888, which the analyzer must close.
 */
public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    @NonNull
    PlaneProxy[] getPlanes();

    @NonNull
    ImageInfo getImageInfo();

    @NonNull
    Bitmap toBitmap();

    @Override
    void close();

    interface PlaneProxy {
        int getRowStride();

        int getPixelStride();

        @NonNull
        ByteBuffer getBuffer();
    }
}
