package androidx.camera.core;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's {@code androidx.camera.core.ImageAnalysis} (library not served): hands each frame
 * of the bound camera to the analyzer on the analyzer's executor. The stand-in camera sends a frame only
 * after the previous one was closed, as with either backpressure strategy.
 */
public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;

    private final int backpressureStrategy;
    private final int targetRotation;
    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis(Builder builder) {
        this.backpressureStrategy = builder.backpressureStrategy;
        this.targetRotation = builder.targetRotation;
    }

    public int getBackpressureStrategy() {
        return backpressureStrategy;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    public void setAnalyzer(@NonNull Executor executor, @NonNull Analyzer analyzer) {
        synchronized (this) {
            this.executor = executor;
            this.analyzer = analyzer;
        }
    }

    public void clearAnalyzer() {
        synchronized (this) {
            this.executor = null;
            this.analyzer = null;
        }
    }

    /**
     * Called by the stand-in camera: runs the analyzer on the frame, or closes the frame at once when no
     * analyzer is set.
     */
    public void deliver(@NonNull ImageProxy frame) {
        final Executor executor;
        final Analyzer analyzer;
        synchronized (this) {
            executor = this.executor;
            analyzer = this.analyzer;
        }
        if (executor == null || analyzer == null) {
            frame.close();
            return;
        }
        executor.execute(() -> analyzer.analyze(frame));
    }

    public interface Analyzer {
        void analyze(@NonNull ImageProxy image);

        @Nullable
        default Size getDefaultTargetResolution() {
            return null;
        }
    }

    public static final class Builder {
        private int backpressureStrategy = STRATEGY_KEEP_ONLY_LATEST;
        private int targetRotation;

        public Builder setBackpressureStrategy(int strategy) {
            this.backpressureStrategy = strategy;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(this);
        }
    }
}
