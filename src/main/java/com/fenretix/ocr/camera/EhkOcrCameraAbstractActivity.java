/*
 * Base activity that photographs a card with the legacy Camera API, shows a centred crop frame and
 * hands the cropped, compressed image to a subclass. onCreate checks the window mode, the take
 * flag and the permissions. It then inflates the layout, which binds every view and, in
 * sensor-portrait mode, starts an orientation listener. It picks the hint image, starts the
 * preview and posts the placeholder sizing. A tap on the take button turns the frame into ratios
 * for takePhoto, which grabs one preview frame. The task thread decodes and rotates it, the loader
 * thread crops, rotates and compresses it, and the UI thread shows the result. The ViewSwitcher's
 * displayed child is the capture/result state that the display methods and onStart read.
 */
package com.fenretix.ocr.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.activity.ComponentActivity;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenretix.ocr.utils.ImageUtils;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.permissions.PermissionUtils;
import com.fenretix.utils.annotation.Description;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Supplier;
import com.fenretix.utils.property.Lazy;
import com.fenretix.utils.staruct.RectRatio;
import com.fenretix.utils.staruct.Size;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Camera适配相机实现
 *
 */
public abstract class EhkOcrCameraAbstractActivity extends ComponentActivity implements ViewX.OnClickRestrictedListener {

    /**
     * Its measured size drives the placeholder sizing; in sensor-portrait mode the orientation
     * listener rotates it, and takePhoto reads that rotation.
     */
    private View mRootLayout;

    /**
     * The four placeholders surround the crop frame; their sizes are set by the
     * calculatePlaceholderSize methods, their measured sizes later give the crop origin, and their
     * alpha is 0.5 while capturing and 1 on the result screen.
     */
    private View mLeftPlaceholder;
    private View mRightPlaceholder;
    private View mTopPlaceholder;
    private View mBottomPlaceholder;

    /**
     * The frame's measured width and bottom edge give the right and bottom crop bounds;
     * mCameraCropRectImg shows the cropped, unrotated frame after capture.
     */
    private View mCameraCropRect;
    private ImageView mCameraCropRectImg;

    /**
     * Only created when sensor-portrait mode is used.
     */
    private OrientationEventListener mOrientationEventListener;

    /**
     * 标题头
     */
    private ImageView mBackBtn;
    /**
     * Its text is chosen by the take flag, and in portrait it is centred over the left
     * placeholder.
     */
    private TextView mCameraCropHintTv;

    /**
     * 组件布局
     */
    private ImageView mNationalEmblemImg;
    /**
     * Hint images: flag 1 shows mPortraitFaceImg, flag 2 mNationalEmblemImg, flag 3 mBankImg, and
     * flag 4 none.
     */
    private ImageView mPortraitFaceImg;
    private ImageView mBankImg;

    /**
     * 摄像头预览组件
     */
    private CameraPreview mCameraPreview;

    /**
     * Child 0 holds the capture controls (flash, take, close) and child 1 the result buttons;
     * several methods use index 0 to mean "capturing".
     */
    private ViewSwitcher mCameraOptionVs;

    private ImageView mCameraFlashBtn;
    private ImageView mCameraTakeBtn;
    private ImageView mCameraCloseBtn;

    private TextView mCameraResultFinishBtn;
    private TextView mCameraResultCancelBtn;

    /**
     * Valid values are 1 to 4; -1 means the extra was missing. It selects the hint image and text
     * and the placeholder layout, and value 2 also forces the flash off when a photo is taken.
     */
    private int mTakeFlag;

    /**
     * Written by lightTypeToImageRes and reset to FlashType.OFF for flag 2, so
     * setDisplayRootLayout can restore the matching icon.
     */
    private int mFlashType;

    /**
     * 是否使用全感应竖屏摄像头（若使用全感应竖屏摄像头，请通过感应锁定页面为竖屏
     */
    private boolean mUseSensorPortrait;

    /**
     * 任务Handler
     */
    private final HandlerThread mTaskThread = new HandlerThread(String.format(Locale.CHINA, ":EHK_OCR_CAMERA_TASK_HANDLER_%d", hashCode()), Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * The thread is only started inside the supplier, so it runs once the handler is first
     * requested, which happens in takePhoto.
     */
    private final Lazy<Handler> mTaskHandlerLazy = new Lazy<>(() -> {
        mTaskThread.start();
        return new Handler(mTaskThread.getLooper());
    });

    /**
     * 加载Handler
     */
    private final HandlerThread mLoaderThread = new HandlerThread(String.format(Locale.CHINA, ":EHK_OCR_CAMERA_LOADER_HANDLER_%d", hashCode()), Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * Kept separate from the task thread so the loader's blocking wait on the bitmap future never
     * holds up the task queue that computes it.
     */
    private final Lazy<Handler> mLoaderHandlerLazy = new Lazy<>(() -> {
        mLoaderThread.start();
        return new Handler(mLoaderThread.getLooper());
    });

    public EhkOcrCameraAbstractActivity() {
        super();
    }

    /**
     * restore value from bundle.
     *
     * @param inState inState
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle inState) {
        // This runs after onStart, so it only reasserts the values onCreate already read from the
        // same keys; the orientation request is not issued again here.
        super.onRestoreInstanceState(inState);
        mTakeFlag = inState.getInt("TAKE_FLAG");
        mUseSensorPortrait = inState.getBoolean("SCREEN_ORIENTATION_SENSOR_PORTRAIT", defaultUseSensorPortrait());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, hence before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 需要注意继承这个方法时，需要放在onCreate前
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent extra, so a recreated activity keeps the orientation
        // mode it started with.
        if (savedInstanceState != null) {
            mUseSensorPortrait = savedInstanceState.getBoolean("SCREEN_ORIENTATION_SENSOR_PORTRAIT", defaultUseSensorPortrait());
        } else {
            mUseSensorPortrait = getIntent().getBooleanExtra("SCREEN_ORIENTATION_SENSOR_PORTRAIT", defaultUseSensorPortrait());
        }
        // Sensor portrait or sensor landscape: the screen may flip 180 degrees but never changes
        // between portrait and landscape.
        setRequestedOrientation(mUseSensorPortrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // 隐藏状态栏
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars());
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // multi-window mode and picture-in-picture mode are not supported
        if (!checkSpecialWindowMod(() -> isInMultiWindowMode() || isInPictureInPictureMode())) {
            return;
        }

        /* parse take flag from saved instance state or intent extra */
        mTakeFlag = ObjectX.safeRun(savedInstanceState,
                savedInstance -> savedInstance.getInt("TAKE_FLAG"), getIntent().getIntExtra("TAKE_FLAG", -1));
        // -1 is the intent fallback, so a missing flag cancels the activity before any layout is
        // inflated.
        if (mTakeFlag == -1) {
            tag();
            new IllegalArgumentException();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        /* ensure is not finishing */
        if (isFinishing()) {
            return;
        }

        /* ensure has permissions */
        final Collection<String> permissions = PermissionUtils.getReadMediaImagesPermissionList();
        permissions.add(Manifest.permission.CAMERA);
        if (!PermissionSettings.INSTANCE.checkPermission(this, permissions)) {
            Toast.makeText(this, R.string.ehk_ocr_text_unable_use_ocr_camera_need_permissions, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        /* ensure is not finishing */
        if (isFinishing()) {
            return;
        }

        // The overridden setContentView binds every view field, so no view may be touched before
        // this call.
        setContentView(R.layout.ehk_ocr_activity_camera);
        // disable camera preview
        setDisableForCameraPreview();

        // display the right layout for the take flag
        if (mTakeFlag == 1) {
            ViewX.visible(mPortraitFaceImg);
            ViewX.gone(mNationalEmblemImg, mBankImg);
            mCameraCropHintTv.setText(R.string.ehk_ocr_identity_card_tip);
        } else if (mTakeFlag == 2) {
            ViewX.visible(mNationalEmblemImg);
            ViewX.gone(mPortraitFaceImg, mBankImg);
            mCameraCropHintTv.setText(R.string.ehk_ocr_identity_card_tip);
        } else if (mTakeFlag == 3) {
            ViewX.visible(mBankImg);
            ViewX.gone(mPortraitFaceImg, mNationalEmblemImg);
            mCameraCropHintTv.setText(R.string.ehk_ocr_bank_card_tip);
        } else if (mTakeFlag == 4) {
            ViewX.gone(mPortraitFaceImg, mNationalEmblemImg, mBankImg);
            mCameraCropHintTv.setText(R.string.ehk_ocr_bank_card_tip);
        } else {
            tag();
            new StringBuilder().append("Please use the right TakeFlags, takeFlag = ").append(mTakeFlag);
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        /* ensure is not finishing */
        if (isFinishing()) {
            return;
        }

        // set enable for camera preview
        setEnableForCameraPreview(); // 最后再开启相机，防止相机占用资源

        // calculate the place holder' layout params for crop rect
        getWindow().getDecorView().post(this::calculatePlaceholderSize);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // Entering multi-window while running finishes the activity with a cancel; leaving the
        // mode does nothing.
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        checkSpecialWindowMod(() -> isInMultiWindowMode);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // Same rule as multi-window: entering picture-in-picture cancels and finishes.
        checkSpecialWindowMod(() -> isInPictureInPictureMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only restarts the preview while the capture controls are shown; on the result screen the
        // preview stays stopped.
        if (mCameraOptionVs.getDisplayedChild() == 0) {
            setEnableForCameraPreview();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The preview is stopped on every stop and restarted in onStart.
        setDisableForCameraPreview();
        // quit Handler
        if (isFinishing()) {
            // disable and release OrientationEventListener
            if (mOrientationEventListener != null) {
                mOrientationEventListener.disable();
            }
            // quit mTaskHandlerLazy
            try {
                // The finally block quits the HandlerThread even if getting the handler throws.
                if (!mTaskHandlerLazy.isDispose()) {
                    mTaskHandlerLazy.get().removeCallbacksAndMessages(null);
                    mTaskHandlerLazy.get().getLooper().quitSafely();
                }
            } catch (Exception e) {
                tag();
            } finally {
                mTaskThread.quitSafely();
            }
            // quit mLoaderHandlerLazy
            try {
                if (!mLoaderHandlerLazy.isDispose()) {
                    mLoaderHandlerLazy.get().removeCallbacksAndMessages(null);
                    mLoaderHandlerLazy.get().getLooper().quitSafely();
                }
            } catch (Exception e) {
                tag();
            } finally {
                mLoaderThread.quitSafely();
            }
            // disable and release camera preview
            setDisableForCameraPreview();
            // The preview is released last, after the threads are told to quit.
            ObjectX.safeRun(mCameraPreview, CameraPreview::release);
        }
    }

    /**
     * 默认使用感应竖屏
     *
     * @return 默认使用感应竖屏
     */
    public boolean defaultUseSensorPortrait() {
        // Default orientation mode; subclasses may override it, but an intent extra or saved state
        // still takes precedence.
        return true;
    }

    /**
     * The crop frame follows the golden ratio; the orientation mode decides which side the
     * controls occupy.
     */
    private void calculatePlaceholderSize() {
        if (mUseSensorPortrait) {
            calculatePlaceholderSizeByPortrait();
        } else {
            calculatePlaceholderSizeByLandscape();
        }
    }

    /**
     * In landscape the option switcher sits at the side, so its width is removed from the
     * available area.
     */
    private void calculatePlaceholderSizeByLandscape() {
        final Size rootSize = new Size(mRootLayout.getMeasuredWidth(), mRootLayout.getMeasuredHeight());
        final Size realSize = new Size(rootSize.getWidth() - mCameraOptionVs.getMeasuredWidth(), rootSize.getHeight());
        // Example: an available area of 1800x1000 gives a height of 700 and a width of 1132, which
        // fits; an area of 1000x1000 fails the width test and becomes 700 wide by 432 high.
        int cropHeightPx = (int) (realSize.getHeight() * 0.70F); // 黄金分割后的标准高为 0.7 realHeight
        int cropWidthPx = (int) (cropHeightPx / 0.618F); // 黄金分割后的标准宽为（黄金分割后的高）/ 0.618
        if (realSize.getWidth() < cropWidthPx) {
            final int adjustedWidthPx = (int) (realSize.getWidth() * 0.70F); // 确保 cropWidthPx 小于 realWidth
            cropHeightPx = (int) (adjustedWidthPx * 0.618F);
            cropWidthPx = adjustedWidthPx;
        }

        // set the margin for hint image
        if (mTakeFlag == 1) {
            // The face hint is scaled to half the crop height, and its end margin is 0.0618 of the
            // crop width, for example 69 px for a width of 1132.
            final float scale = (cropHeightPx >> 1) / (float) mPortraitFaceImg.getDrawable().getIntrinsicHeight();
            AndroidX.setScale(mPortraitFaceImg, scale);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPortraitFaceImg.getLayoutParams();
            layoutParams.setMarginEnd((int) (cropWidthPx * 0.061799996F));
            mPortraitFaceImg.setLayoutParams(layoutParams);
        } else if (mTakeFlag == 2) {
            // The emblem is scaled to one third of the crop height. Its top margin is 0.382 of its
            // scaled height: an intrinsic height of 300 and a crop height of 700 give a scale of
            // 0.778, a scaled height of 233 and a margin of 89.
            final float scale = cropHeightPx / 3.0F / (float) mNationalEmblemImg.getDrawable().getIntrinsicHeight();
            AndroidX.setScale(mNationalEmblemImg, scale);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mNationalEmblemImg.getLayoutParams();
            layoutParams.setMargins((int) (cropWidthPx * 0.061799996F),
                    (int) ((mNationalEmblemImg.getDrawable().getIntrinsicHeight() * scale) - mNationalEmblemImg.getDrawable().getIntrinsicHeight() * scale * 0.618F), 0, 0);
            mNationalEmblemImg.setLayoutParams(layoutParams);
        }

        // Half of the leftover space goes on each side to centre the frame; for example (1800 -
        // 1132) >> 1 gives 334.
        final int leftPlaceholderWidth = (realSize.getWidth() - cropWidthPx) >> 1;
        final int topPlaceholderHeight = (realSize.getHeight() - cropHeightPx) >> 1;

        // Only the width of the side placeholders and the height of the top and bottom ones
        // change; the other dimension keeps its current measured value.
        AndroidX.setWidthWithHeight(mLeftPlaceholder, leftPlaceholderWidth, mLeftPlaceholder.getMeasuredHeight());
        AndroidX.setWidthWithHeight(mRightPlaceholder, leftPlaceholderWidth, mLeftPlaceholder.getMeasuredHeight());
        AndroidX.setWidthWithHeight(mTopPlaceholder, mTopPlaceholder.getMeasuredWidth(), topPlaceholderHeight);
        AndroidX.setWidthWithHeight(mBottomPlaceholder, mTopPlaceholder.getMeasuredWidth(), topPlaceholderHeight);
    }

    /**
     * In portrait the option switcher sits at the bottom, so its height is removed from the
     * available area.
     */
    private void calculatePlaceholderSizeByPortrait() {
        final Size rootSize = new Size(mRootLayout.getMeasuredWidth(), mRootLayout.getMeasuredHeight());
        final Size realSize = new Size(rootSize.getWidth(), rootSize.getHeight() - mCameraOptionVs.getMeasuredHeight());
        // Unlike landscape, there is no fallback when the height does not fit: a width of 1080
        // gives a 756x1223 frame.
        final int cropWidthPx = (int) (realSize.getWidth() * 0.70F); // 黄金分割后的标准宽为 0.7 realWidth
        final Size cropSizePx = new Size(cropWidthPx, (int) (cropWidthPx / 0.618F)); // 黄金分割后的标准高为（黄金分割后的宽）/ 0.618

        // set the margin for hint image
        if (mTakeFlag == 1) {
            // The face hint is scaled to half the crop width (378 for 756), and its bottom margin
            // is 0.0618 of the crop height (75 for 1223).
            final float scale = (cropSizePx.getWidth() >> 1) / (float) mPortraitFaceImg.getDrawable().getIntrinsicWidth();
            AndroidX.setScale(mPortraitFaceImg, scale);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mPortraitFaceImg.getLayoutParams();
            layoutParams.bottomMargin = (int) (cropSizePx.getHeight() * 0.061799996F);
            mPortraitFaceImg.setLayoutParams(layoutParams);
        } else if (mTakeFlag == 2) {
            // The emblem is scaled to one third of the crop width, with a top margin of 0.0618 of
            // the crop width and a right margin of 0.382 of its scaled width.
            final float scale = cropSizePx.getWidth() / 3.0F / (float) mNationalEmblemImg.getDrawable().getIntrinsicWidth();
            AndroidX.setScale(mNationalEmblemImg, scale);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mNationalEmblemImg.getLayoutParams();
            layoutParams.setMargins(0, (int) (cropSizePx.getWidth() * 0.061799996F),
                    (int) ((mNationalEmblemImg.getDrawable().getIntrinsicWidth() * scale) - mNationalEmblemImg.getDrawable().getIntrinsicWidth() * scale * 0.618F), 0);
            mNationalEmblemImg.setLayoutParams(layoutParams);
        }

        // Centring works as in landscape; a width of 1080 with a 756 frame leaves 162 px on each
        // side.
        final int leftPlaceholderWidth = (realSize.getWidth() - cropSizePx.getWidth()) >> 1;
        final int topPlaceholderHeight = (realSize.getHeight() - cropSizePx.getHeight()) >> 1;

        AndroidX.setWidthWithHeight(mLeftPlaceholder, leftPlaceholderWidth, mLeftPlaceholder.getMeasuredHeight());
        AndroidX.setWidthWithHeight(mRightPlaceholder, leftPlaceholderWidth, mLeftPlaceholder.getMeasuredHeight());
        AndroidX.setWidthWithHeight(mTopPlaceholder, mTopPlaceholder.getMeasuredWidth(), topPlaceholderHeight);
        AndroidX.setWidthWithHeight(mBottomPlaceholder, mTopPlaceholder.getMeasuredWidth(), topPlaceholderHeight);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCameraCropHintTv.getLayoutParams();
        // This centres the hint over the left placeholder: half of the placeholder width minus
        // half of the text width.
        layoutParams.leftMargin = (leftPlaceholderWidth / 2) - (mCameraCropHintTv.getMeasuredWidth() / 2);
    }

    /**
     * check the special window mod, such as multi-windows and picture-in-picture mod,
     *
     * @param detector detector
     * @return false, if the window is special window.
     */
    private boolean checkSpecialWindowMod(Supplier<Boolean> detector) {
        if (!detector.get()) {
            return true;
        }
        Toast.makeText(this, R.string.ehk_ocr_only_supports_full_screen, Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_CANCELED);
        finish();
        return false;
    }

    /**
     * rotation is applied in degrees to the decoded frame, and cropRectRatio holds fractions of
     * the rotated bitmap's width and height. Every path that opens the loading window closes it on
     * the UI thread.
     */
    public void takePhoto(int rotation, RectRatio cropRectRatio) {
        // 相机不可用时关闭页面
        if (CameraUtils.getCamera() == null) {
            Toast.makeText(this, R.string.ehk_ocr_text_reopen_camera_hint, Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // The loading window opens before the frame is requested and is closed inside
        // runOnUiThread on both the success and the failure paths.
        onOpenLoadingWindow();
        // 设置回调
        CameraUtils.getCamera().setOneShotPreviewCallback((data, camera) -> {
            Camera.Parameters parameters = camera.getParameters();
            // Take flag 2 forces the flash off before capture. mFlashType is set to 0 so the flash
            // icon matches when the root layout is shown again.
            if (mTakeFlag == 2) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                mFlashType = FlashType.OFF;
            }
            // Clearing the callback and stopping the preview freezes the screen on the captured
            // frame while it is processed.
            CameraUtils.getCamera().setOneShotPreviewCallback(null);
            // The size is read before the preview stops; its width and height tell the decoder the
            // dimensions of data.
            final Camera.Size cameraSize = camera.getParameters().getPreviewSize();
            camera.stopPreview();
            // Decoding and rotation run as a FutureTask on the task thread, while the loader
            // thread blocks on get(), so cropping always sees the rotated bitmap.
            FutureTask<Bitmap> bitmapFuture = new FutureTask<>(() -> {
                // 从byte创建
                final Bitmap originBitmap = ImageUtils.getBitmapFromByte(data, cameraSize.width, cameraSize.height);
                final Bitmap rotateBitmap = ImageUtils.rotateBitmap(originBitmap, rotation);
                return rotateBitmap;
            });
            mTaskHandlerLazy.get().post(bitmapFuture);
            mLoaderHandlerLazy.get().post(() -> {
                try {
                    final Bitmap takeBitmap = bitmapFuture.get();
                    // 图像裁剪，加载裁剪Bitmap 的基础信息，相对位置，大小
                    AtomicReference<Bitmap> bitmap = new AtomicReference<>(Bitmap.createBitmap(takeBitmap, (int) (takeBitmap.getWidth() * cropRectRatio.getLeft()), (int) (takeBitmap.getHeight() * cropRectRatio.getTop()),
                            (int) (takeBitmap.getWidth() * (cropRectRatio.getRight() - cropRectRatio.getLeft())), (int) (takeBitmap.getHeight() * (cropRectRatio.getBottom() - cropRectRatio.getTop()))));
                    // 截取的图片
                    final Bitmap cropBitmap = bitmap.get();
                    // The drawable wraps the crop before the portrait rotation, and that is what
                    // the frame displays; the AtomicReference lets the later lambdas see the
                    // rotated replacement.
                    final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), cropBitmap);
                    if (mUseSensorPortrait) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(270F);
                        bitmap.set(Bitmap.createBitmap(cropBitmap, 0, 0, cropBitmap.getWidth(), cropBitmap.getHeight(), matrix, false));
                    }

                    // 计算压缩结果
                    final byte[] compressBytes = EhkOcrImageUtil.compressByQuality(bitmap.get(), Math.max(getExceptCompressBytesLength(), 102400L));
                    // 向UI发起更新消息
                    runOnUiThread(() -> {
                        onCloseLoadingWindow();
                        if (!isFinishing()) {
                            mCameraCropRectImg.setImageDrawable(bitmapDrawable); // 将裁剪结果显示在裁剪框
                            setDisplayNextLayout();
                            onPostCompress(compressBytes, bitmap.get());
                        }
                    });
                } catch (Exception e) {
                    // On any failure the future is cancelled and the preview restarts so the user
                    // can try again.
                    bitmapFuture.cancel(true);
                    Toast.makeText(this, getString(R.string.ehk_ocr_text_try_again_take_photo_hint), Toast.LENGTH_LONG).show();
                    tag();
                    runOnUiThread(() -> {
                        onCloseLoadingWindow();
                        if (!isFinishing()) {
                            setEnableForCameraPreview();
                        }
                    });
                }
            });
        });
    }

    @Override
    public void onClickRestricted(View view) {
        // A tap on the preview only focuses while its surface still exists.
        if (view == mCameraPreview && !mCameraPreview.isSurfaceDestroyed()) {
            mCameraPreview.focus();
        } else if (view == mBackBtn || view == mCameraCloseBtn) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (view == mCameraFlashBtn) {
            // The preview switches the flash and returns the new type; lightTypeToImageRes both
            // picks the icon and records that type.
            if (AndroidX.hasFlash(this)) {
                int newFlashType = mCameraPreview.switchFlashLight2();
                mCameraFlashBtn.setImageResource(lightTypeToImageRes(newFlashType));
            } else {
                Toast.makeText(this, R.string.ehk_ocr_no_flash, Toast.LENGTH_SHORT).show();
            }
        } else if (view == mCameraTakeBtn) {
            // disable camera preview
            setDisableForCameraPreview();
            // crop rect bounds
            final float viewLeft = mLeftPlaceholder.getMeasuredWidth();
            final float viewTop = mTopPlaceholder.getMeasuredHeight();
            final float viewWidth = mLeftPlaceholder.getMeasuredWidth() + mCameraCropRect.getMeasuredWidth();
            final float viewHeight = mCameraCropRect.getBottom();
            // camera preview bounds
            final float cameraViewWidth = mCameraPreview.getMeasuredWidth();
            final float cameraViewHeight = mCameraPreview.getMeasuredHeight();
            final float cameraViewHeightBottom = mCameraPreview.getBottom();
            final int cameraDegrees = mCameraPreview.getCameraRotationDegrees();
            // take photo
            takePhoto(mUseSensorPortrait ? (int) (mRootLayout.getRotation() + 90F) : cameraDegrees, new RectRatio(viewLeft / cameraViewWidth, viewTop / cameraViewHeight, viewWidth / cameraViewWidth, viewHeight / cameraViewHeightBottom));
        } else if (view == mCameraResultCancelBtn) {
            // Cancelling on the result screen restarts the preview and shows the capture controls
            // again.
            setEnableForCameraPreview();
            setDisplayRootLayout();
        } else if (view == mCameraResultFinishBtn) {
            onClickCompletedBtn();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // check if the camera preview is destroyed
        if (mCameraPreview.isSurfaceDestroyed()) {
            // A preview whose surface was destroyed cannot be resumed, so the activity cancels.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            // The listeners are attached on resume and removed in onPause, so taps are only
            // handled while in the foreground.
            ViewX.setOnClickRestrictedListener(this, mCameraPreview,
                    mBackBtn, mCameraFlashBtn, mCameraTakeBtn, mCameraCloseBtn, mCameraResultCancelBtn, mCameraResultFinishBtn);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewX.setOnClickRestrictedListener(null, mCameraPreview,
                mBackBtn, mCameraFlashBtn, mCameraTakeBtn, mCameraCloseBtn, mCameraResultCancelBtn, mCameraResultFinishBtn);
    }

    /**
     * Side effect: mFlashType is set to the argument. TORCH uses the "on" icon, and OFF or any
     * unknown value uses the "off" icon.
     */
    private int lightTypeToImageRes(int flashType) {
        mFlashType = flashType;
        switch (flashType) {
            case FlashType.AUTO:
                return R.drawable.ehk_ocr_icon_camera_flash_auto;
            case FlashType.TORCH:
                return R.drawable.ehk_ocr_icon_camera_flash_on;
            default:
                return R.drawable.ehk_ocr_icon_camera_flash_off;
        }
    }

    /**
     * 设置摄像头不可用
     */
    public void setDisableForCameraPreview() {
        // mCameraPreview is only bound in setContentView, so this guard covers onStop after
        // onCreate finished early.
        if (mCameraPreview == null) {
            return;
        }
        mCameraPreview.setEnabled(false);
        // disable camera
        mCameraPreview.removeCallback();
        mCameraPreview.onStop();
    }

    /**
     * 设置摄像头可用
     */
    public void setEnableForCameraPreview() {
        // Same guard as setDisableForCameraPreview; the preview is re-added as a callback,
        // restarted and then started.
        if (mCameraPreview == null) {
            return;
        }
        mCameraPreview.setEnabled(true);
        // enable camera
        mCameraPreview.addCallback();
        mCameraPreview.onRestart();
        mCameraPreview.startPreview();
    }

    /**
     * 设置结果布局
     */
    public void setDisplayNextLayout() {
        // Only acts while the capture controls are shown, so repeated calls cannot step past the
        // result layout. The frame outline and hint are hidden and the cropped image shown, and
        // the placeholders become opaque.
        if (mCameraOptionVs.getDisplayedChild() != 0) {
            return;
        }
        mCameraOptionVs.showNext();
        ViewX.invisible(mCameraCropRect, mCameraCropHintTv);
        ViewX.visible(mCameraCropRectImg);
        mLeftPlaceholder.setAlpha(1);
        mRightPlaceholder.setAlpha(1);
        mTopPlaceholder.setAlpha(1);
        mBottomPlaceholder.setAlpha(1);
    }

    /**
     * 设置根布局
     */
    public void setDisplayRootLayout() {
        // Reverses setDisplayNextLayout. The flash icon is restored from mFlashType, which shows
        // the forced OFF for flag 2, and the placeholders go back to half transparency.
        if (mCameraOptionVs.getDisplayedChild() == 0) {
            return;
        }
        mCameraOptionVs.showPrevious();
        ViewX.visible(mCameraCropRect, mCameraCropHintTv);
        ViewX.invisible(mCameraCropRectImg);
        mCameraFlashBtn.setImageResource(lightTypeToImageRes(mFlashType));
        mLeftPlaceholder.setAlpha(0.5F);
        mRightPlaceholder.setAlpha(0.5F);
        mTopPlaceholder.setAlpha(0.5F);
        mBottomPlaceholder.setAlpha(0.5F);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in onCreate and onRestoreInstanceState.
        outState.putInt("TAKE_FLAG", mTakeFlag);
        outState.putBoolean("SCREEN_ORIENTATION_SENSOR_PORTRAIT", mUseSensorPortrait);
        super.onSaveInstanceState(outState);
    }

    public String tag() {
        return EhkOcrCameraAbstractActivity.class.getSimpleName();
    }

    /**
     * 点击拍摄结果中的完成按钮
     */
    @Description("点击完成按钮")
    public abstract void onClickCompletedBtn();

    /**
     * 拍摄后裁剪与压缩回调
     *
     * @param compressByteArray compressByteArray
     */
    @Description("压缩后的位图")
    public abstract void onPostCompress(byte[] compressByteArray, Bitmap croppedBitmap);

    /**
     * Called on the UI thread before the preview frame is requested.
     */
    @Description("开启缓冲窗口")
    public abstract void onOpenLoadingWindow();

    /**
     * Called on the UI thread after processing has succeeded or failed, before onPostCompress.
     */
    @Description("关闭缓冲窗口")
    public abstract void onCloseLoadingWindow();

    /**
     * Values below 102400 have no effect because takePhoto takes the maximum with 102400.
     */
    @Description("最小为100kb，若小于100kb则设置无效")
    public abstract long getExceptCompressBytesLength();

    public int getTakeFlag() {
        return mTakeFlag;
    }

    /**
     * Returns the value last recorded by lightTypeToImageRes, or OFF after a flag-2 capture.
     */
    public int getFlashType() {
        return mFlashType;
    }

    /**
     * set the national emblem tip drawable
     *
     * @param drawable the drawable
     */
    public void setNationalEmblemTipDrawable(Drawable drawable) {
        // The hint-image setters rely on fields bound in setContentView, so they only work after
        // the layout is inflated.
        mNationalEmblemImg.setImageDrawable(drawable);
    }

    /**
     * set the national emblem tip drawable
     */
    public void setNationalEmblemTipDrawable(@DrawableRes int resId) {
        mNationalEmblemImg.setImageResource(resId);
    }

    /**
     * set the portrait face tip drawable
     *
     * @param drawable the drawable
     */
    public void setPortraitFaceTipDrawable(Drawable drawable) {
        mPortraitFaceImg.setImageDrawable(drawable);
    }

    /**
     * set the portrait face tip drawable
     */
    public void setPortraitFaceTipDrawable(@DrawableRes int resId) {
        mPortraitFaceImg.setImageResource(resId);
    }

    /**
     * set the bank tip drawable
     *
     * @param drawable the drawable
     */
    public void setBankTipDrawable(Drawable drawable) {
        mBankImg.setImageDrawable(drawable);
    }

    /**
     * set the bank tip drawable
     */
    public void setBankTipDrawable(@DrawableRes int resId) {
        mBankImg.setImageResource(resId);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The background is set on the decor view before inflating; then every view field is bound
        // by its ID.
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.ehk_ocr_color_000000));
        super.setContentView(layoutResID);
        mRootLayout = findViewById(R.id.ehk_orc_root_layout);
        mLeftPlaceholder = findViewById(R.id.ehk_orc_left_placeholder);
        mRightPlaceholder = findViewById(R.id.ehk_orc_right_placeholder);
        mTopPlaceholder = findViewById(R.id.ehk_orc_top_placeholder);
        mBottomPlaceholder = findViewById(R.id.ehk_orc_bottom_placeholder);
        mCameraCropRect = findViewById(R.id.ehk_orc_camera_crop_rect);
        mCameraCropRectImg = findViewById(R.id.ehk_orc_camera_crop_rect_img);

        mBackBtn = findViewById(R.id.ehk_orc_back_btn);
        mCameraCropHintTv = findViewById(R.id.ehk_orc_camera_crop_hint_tv);

        mNationalEmblemImg = findViewById(R.id.ehk_orc_national_emblem_img);
        mPortraitFaceImg = findViewById(R.id.ehk_orc_portrait_face_img);
        mBankImg = findViewById(R.id.ehk_orc_bank_img);

        mCameraPreview = findViewById(R.id.ehk_orc_camera_preview);

        mCameraOptionVs = findViewById(R.id.ehk_orc_camera_option_vs);

        mCameraFlashBtn = findViewById(R.id.ehk_orc_camera_flash_btn);
        mCameraTakeBtn = findViewById(R.id.ehk_orc_camera_take_btn);
        mCameraCloseBtn = findViewById(R.id.ehk_orc_camera_close_btn);

        mCameraResultCancelBtn = findViewById(R.id.ehk_orc_camera_result_cancel_btn);
        mCameraResultFinishBtn = findViewById(R.id.ehk_orc_camera_result_finish_btn);

        // set the camera direction
        mCameraPreview.setUseSensorPortrait(mUseSensorPortrait);

        // make sure set the sensor direction
        if (mUseSensorPortrait) {
            mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
                @Override
                public void onOrientationChanged(int degree) {
                    if (mRootLayout != null) {
                        // A device angle strictly between 80 and 100 flips the root layout 180
                        // degrees, and one strictly between 260 and 280 returns it to 0. Other
                        // angles leave it unchanged, so 95 gives 180 and 45 keeps the last value.
                        if (80 < degree && degree < 100) {
                            mRootLayout.setRotation(180F);
                        } else if (260 < degree && degree < 280) {
                            mRootLayout.setRotation(0F);
                        }
                    }
                }
            };
            // Without an orientation sensor the listener stays off, the root rotation stays 0, and
            // takePhoto then uses a rotation of 90.
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }
        }
    }
}
