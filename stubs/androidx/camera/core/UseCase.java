package androidx.camera.core;

/**
 * Stand-in for CameraX's {@code androidx.camera.core.UseCase} (library not served): the common type of
 * what {@code ProcessCameraProvider.bindToLifecycle} binds.
 */
public abstract class UseCase {
    UseCase() {
    }
}
