/*
 * Abstract camera screen that binds a CameraX preview and an image analyzer to its own lifecycle.
 * onCreate checks the CAMERA permission and finishes after calling the subclass hook if it is
 * denied. onAttachedToWindow requests the ProcessCameraProvider, and when the future completes
 * mRunnable runs on the main thread. mRunnable retries every 50 ms until the PreviewView has a
 * Display. It then builds Preview and ImageAnalysis through the cameraConfig hooks and binds them
 * with the subclass's selector and analyzer. setCameraConfig only affects a binding if it is
 * called before mRunnable builds the use cases. onPause releases the camera only when the activity
 * is finishing.
 */
package com.fenretix.sensebelt;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * 相机预览基础Activity
 */
public abstract class EhkBaltIdsPreviewActivity extends AppCompatActivity {

    /**
     * Main-looper handler used only for the 50 ms retries of mRunnable. Its pending posts are
     * cleared in onPause when finishing.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until onAttachedToWindow. mRunnable checks for null and retries.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProvider = null;
    /**
     * The default config returns both builders unchanged; subclasses can supply another through
     * setCameraConfig.
     */
    private EhkBaltIdsCameraConfig cameraConfig = new EhkBaltIdsCameraConfig();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        cameraProvider = ProcessCameraProvider.getInstance(this);
        // The listener fires once the provider future completes, on the main executor, so
        // mRunnable always runs on the UI thread.
        cameraProvider.addListener(mRunnable, ContextCompat.getMainExecutor(this));
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        final  boolean hasCameraPermission =
                 PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED;
        // The subclass hook runs before finish(), so it can react while the activity still exists.
        if (!hasCameraPermission) {
            onCheckPermissionFailure();
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleanup happens only when the activity is finishing. An ordinary pause keeps the camera
        // bound, and CameraX itself follows the lifecycle.
        if (isFinishing()) {
            // Drops any pending 50 ms retry so mRunnable cannot rebind the camera after cleanup.
            handler.removeCallbacksAndMessages(null);
            try {
                // get() waits for the provider future if it has not completed yet. Any failure is
                // only printed.
                cameraProvider.get().unbindAll();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether unbinding succeeded or threw, so the provider future is always
                // cancelled on finish.
                cameraProvider.cancel(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 相机权限检查失败事件
     */
    public abstract void onCheckPermissionFailure();

    /**
     * 获取PreviewView
     * @return PreviewView
     */
    public abstract PreviewView getPreviewView();

    /**
     * 获取当前摄像头
     * @return CameraSelector
     */
    public abstract CameraSelector getCameraSelector();

    /**
     * 获取目标分辨率
     * @return Size
     */
    public  Size getTargetResolution() {
        // Portrait dimensions: width 480 and height 640. Subclasses may override this.
        return new Size(480 , 640);
    }

    /**
     * 获取图片分析事件对象
     * @return ImageAnalysis Analyzer
     */
    public abstract ImageAnalysis.Analyzer getAnalyzer(PreviewView previewView);

    /**
     * 设置相机配置选项
     * @param cameraConfig 相机配置选项
     */
    public void setCameraConfig(@NonNull EhkBaltIdsCameraConfig cameraConfig) {
        // A null argument keeps the current config instead of clearing it.
        if (cameraConfig == null) {
            return;
        }

        this.cameraConfig = cameraConfig;
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            final PreviewView previewView = getPreviewView();
            // Stops for good if the activity is closing or the subclass has no view yet. In those
            // cases no retry is scheduled.
            if (isFinishing() || previewView == null) {
                return;
            }

            final Display display = previewView.getDisplay();
            // getDisplay() returns null until the view is attached, so this polls every 50 ms
            // until both the display and the provider are available.
            if (display == null || cameraProvider == null) {
                handler.postDelayed(mRunnable, 50);
                return;
            }

                /*获取当前 Display 旋转值*/
            final int rotation = display.getRotation();

            // 设置预览配置选项
            final Preview preview = cameraConfig.options(new Preview.Builder()).build();
            // 设置Preview旋转值
            preview.setTargetRotation(rotation);
            // 设置预览提供者
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            final ImageAnalysis.Builder builder = cameraConfig.options(new ImageAnalysis.Builder());
            // Set after the config hook, so it overrides any backpressure strategy chosen there.
            // With this strategy the camera waits for each frame to be closed before producing the
            // next.
            builder.setBackpressureStrategy(ImageAnalysis.STRATEGY_BLOCK_PRODUCER);
            // The analysis rotation also overrides the hook's setting, so it matches the preview.
            builder.setTargetRotation(rotation);
            final ImageAnalysis imageAnalysis = builder.build();

            // The analyzer runs on the main thread, so slow analysis holds up the UI and, with
            // blocking backpressure, also the frame flow.
            imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(EhkBaltIdsPreviewActivity.this), getAnalyzer(previewView));
            try {
                // Unbinding first stops use cases left from an earlier run of mRunnable from
                // staying bound next to the new ones.
                cameraProvider.get().unbindAll();
                cameraProvider.get().bindToLifecycle(EhkBaltIdsPreviewActivity.this, getCameraSelector(), imageAnalysis, preview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
