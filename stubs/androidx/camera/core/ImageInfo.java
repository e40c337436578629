package androidx.camera.core;

/**
 * Stand-in for CameraX's {@code androidx.camera.core.ImageInfo} (library not served).
 */
public interface ImageInfo {
    int getRotationDegrees();
}
