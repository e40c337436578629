package androidx.camera.core;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for CameraX's {@code androidx.camera.core.Preview} (library not served): shows the bound
 * camera's frames on its surface provider (a {@code PreviewView}).
 */
public final class Preview extends UseCase {
    private int targetRotation;
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setTargetRotation(int rotation) {
        this.targetRotation = rotation;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    public void setSurfaceProvider(@Nullable SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /**
     * Called by the stand-in camera with each frame it shows.
     */
    public void deliver(@NonNull Bitmap frame) {
        SurfaceProvider provider = surfaceProvider;
        if (provider != null) provider.onFrame(frame);
    }

    /**
     * In CameraX the provider answers a surface request; the stand-in hands it the frame to draw.
     */
    public interface SurfaceProvider {
        void onFrame(@NonNull Bitmap frame);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
