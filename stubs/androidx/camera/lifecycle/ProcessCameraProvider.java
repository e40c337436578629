package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.camera.core.BitmapImageProxy;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CameraX's {@code androidx.camera.lifecycle.ProcessCameraProvider} (library not served),
 * with the camera device itself: the lens sees the image file named by the system property
 * {@value #LENS_IMAGE_PROPERTY}, if any. While use cases are bound and their owner is started, the
 * preview shows that image and the analysis gets it as a frame every {@value #FRAME_INTERVAL_MS} ms,
 * the next one after the last was closed. With no image the camera sends no frames.
 */
public final class ProcessCameraProvider {
    public static final String LENS_IMAGE_PROPERTY = "camera.image";
    static final long FRAME_INTERVAL_MS = 100;

    private static ProcessCameraProvider instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<UseCase> bound = new ArrayList<>();
    private LifecycleOwner owner;
    private Bitmap lensImage;
    private volatile boolean frameOpen;

    private ProcessCameraProvider() {
    }

    @NonNull
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(@NonNull Context context) {
        if (instance == null) instance = new ProcessCameraProvider();
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(instance);
        return future;
    }

    public void bindToLifecycle(@NonNull LifecycleOwner lifecycleOwner, @NonNull CameraSelector cameraSelector, @NonNull UseCase... useCases) {
        if (owner != lifecycleOwner) {
            unbindAll();
            owner = lifecycleOwner;
            lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY && owner == source) unbindAll();
            });
        }
        for (UseCase useCase : useCases) {
            if (!bound.contains(useCase)) bound.add(useCase);
        }
        String path = System.getProperty(LENS_IMAGE_PROPERTY);
        lensImage = path == null || path.isEmpty() ? null : BitmapFactory.decodeFile(path);
        handler.removeCallbacks(frameLoop);
        if (lensImage != null) handler.post(frameLoop);
    }

    public void unbindAll() {
        handler.removeCallbacks(frameLoop);
        bound.clear();
        owner = null;
        frameOpen = false;
    }

    private final Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            if (owner == null || lensImage == null) return;
            if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                for (UseCase useCase : new ArrayList<>(bound)) {
                    if (useCase instanceof Preview) {
                        ((Preview) useCase).deliver(lensImage);
                    } else if (useCase instanceof ImageAnalysis && !frameOpen) {
                        frameOpen = true;
                        ((ImageAnalysis) useCase).deliver(new BitmapImageProxy(lensImage, () -> frameOpen = false));
                    }
                }
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };
}
