package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Preview;
import androidx.camera.view.transform.OutputTransform;

/**
 * Stand-in for CameraX's {@code androidx.camera.view.PreviewView} (library not served): shows the frames
 * of the preview it provides for, scaled to fill the view (centre crop).
 */
public class PreviewView extends FrameLayout {
    private final ImageView frameView;
    private volatile Size frameSize;

    public PreviewView(@NonNull Context context) {
        this(context, null);
    }

    public PreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @NonNull
    public Preview.SurfaceProvider getSurfaceProvider() {
        return (Bitmap frame) -> post(() -> {
            frameSize = new Size(frame.getWidth(), frame.getHeight());
            frameView.setImageBitmap(frame);
        });
    }

    /**
     * Where the camera image shows in this view (centre crop), or null before the view is laid out or
     * shows a frame.
     */
    @Nullable
    public OutputTransform getOutputTransform() {
        final Size frame = frameSize;
        final int width = getWidth(), height = getHeight();
        if (frame == null || width == 0 || height == 0) return null;
        final float scale = Math.max((float) width / frame.getWidth(), (float) height / frame.getHeight());
        final Matrix matrix = OutputTransform.normalizedTo(frame.getWidth(), frame.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - frame.getWidth() * scale) / 2f, (height - frame.getHeight() * scale) / 2f);
        return new OutputTransform(matrix);
    }
}
