/*
 * Runs the back-camera QR scanner screen and hands each decoded code to a static callback that
 * toHere stores before launching. Each analyzed frame arrives in onScanResultCallback, which
 * freezes the view on that bitmap, maps the code corners into viewfinder coordinates and stores
 * the decoded strings in the intent under RESULTS. A single result is delivered automatically
 * after 500 ms, while several are drawn as tappable points; both paths end in
 * mOnItemClickListener, which reports and finishes. Picking an image from the album instead routes
 * its file path to ScannerDecoderQrcodeActivity, and back press either cancels the screen or
 * returns from the result view to live scanning.
 */
package com.welmebex.plugins.scanner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SizeF;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.fenretix.permissions.PermissionSettings;
import com.fenretix.permissions.PermissionUtils;
import com.fenretix.pictureselector.PictureBean;
import com.fenretix.pictureselector.PictureSelectType;
import com.fenretix.pictureselector.PictureSelector;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.widget.SnackbarX;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.BaseCameraScanActivity;
import com.king.camera.scan.CameraScan;
import com.king.camera.scan.analyze.Analyzer;
import com.king.camera.scan.config.AdaptiveCameraConfig;
import com.king.camera.scan.util.PointUtils;
import com.king.view.viewfinderview.ViewfinderView;
import com.king.wechat.qrcode.scanning.analyze.WeChatScanningAnalyzer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.actionbar.overlay.PhotoPickerSupport;
import app.actionbar.overlay.PickerIntentFactory;
import app.actionbar.overlay.PickerRequest;

public class ScannerCameraScanActivity extends BaseCameraScanActivity<List<String>> {
    private static final String BITMAP = "KEY_BITMAP";
    private static final String POINTS = "KEY_POINTS";
    private static final String RESULTS = "KEY_RESULTS";
    private static final int REQUEST_CODE_CHOOSE_IMAGE_FROM_GALLERY = 1222;
    private static final int REQUEST_CODE_PICTURE_SELECTOR = 21;

    private ImageView mBlueprintImgView;
    private TextView mCancelTextView;

    private ViewfinderView mViewfinderView;
    private TextView mFlashlightTipTextView;

    private Group mScanGroup;
    private ImageView mScanLineImgView;
    private Animator mScanLineAnimator;

    private TextView mTipTextView;
    public static boolean topInSlide;
    private static IScannerResultCallback mIScannerResultCallback;
    private static IScannerLaunchPayCode mIScannerLaunchPayCode;

    /**
     * Collects back-facing camera ids whose field of view beats a running threshold. The threshold
     * starts at 100 degrees in radians (about 1.745). Each camera's angle product replaces it once
     * that camera is added, so only ids that improve on every earlier match are kept. Cameras
     * lacking JPEG or SurfaceTexture output sizes, focal lengths or sensor size are skipped, and a
     * CameraAccessException ends the loop with whatever was gathered.
     */
    private Set<String> getWideAngleCameraIds() {
        final Set<String> set = new HashSet<>();
        final float maxFov = (float) Math.toRadians(100);
        float fov = maxFov;
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        try {
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && CameraCharacteristics.LENS_FACING_BACK == facing) {
                    StreamConfigurationMap streamMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (streamMap == null || streamMap.getOutputSizes(ImageFormat.JPEG) == null || streamMap.getOutputSizes(SurfaceTexture.class) == null) {
                        continue;
                    }

                    //LENS_INFO_AVAILABLE_FOCAL_LENGTHS
                    float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    if (focalLengths == null) {
                        continue;
                    }

                    SizeF sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                    if (sensor == null) {
                        continue;
                    }

                    // Takes the longest listed focal length, which gives the narrowest angle the
                    // lens can offer.
                    float originFocusLength = focalLengths[0];
                    for (float focalLength : focalLengths) {
                        originFocusLength = Math.max(focalLength, originFocusLength);
                    }

                    float viewHorizontalAngle = sensor.getWidth();
                    float viewVertical = sensor.getHeight();
                    //计算水平视角与屏幕垂直角度
                    float horizontalAngle = (float) (2 * Math.atan(viewHorizontalAngle / (originFocusLength * 2)));
                    float verticalAngle = (float) (2 * Math.atan(viewVertical / (originFocusLength * 2)));
                    if (fov < horizontalAngle * verticalAngle) {
                        set.add(cameraId);
                        fov = horizontalAngle * verticalAngle;
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return set;
    }

    /**
     * Returns the list that onScanResultCallback writes into this activity's intent;
     * mOnItemClickListener reads it to pick the chosen string.
     */
    public List<String> getResults() {
        return getIntent().getStringArrayListExtra(RESULTS);
    }

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        return intent == null ? new Intent() : intent;
    }

    @Override
    public int getPreviewViewId() {
        return R.id.scanner_previewView;
    }

    @Override
    public int getFlashlightId() {
        return R.id.scanner_ivFlashlight;
    }

    @Override
    public int getLayoutId() {
        return R.layout.scanner_activity_camera_scan;
    }

    /**
     * Uses PictureSelector (answer under request code 21) when the photo picker is supported.
     * Otherwise it builds a picker intent (answer under 1222) and falls back to PictureSelector if
     * building or starting that intent throws. Both answers are handled in onActivityResult.
     */
    private void launchAlbum() {
        if (PhotoPickerSupport.isSupported()) {
            PictureSelector.create(this, REQUEST_CODE_PICTURE_SELECTOR).selectPicture(PictureSelectType.PHOTO, false);
        } else {
            try {
                PickerRequest pickerRequest = new PickerRequest.Builder().setMediaType(PickerIntentFactory.MediaType.IMAGE).build();
                PickerIntentFactory mPickerIntentFactory = new PickerIntentFactory();
                startActivityForResult(mPickerIntentFactory.create(this, pickerRequest), REQUEST_CODE_CHOOSE_IMAGE_FROM_GALLERY);
            } catch (Exception e) {
                PictureSelector.create(this, REQUEST_CODE_PICTURE_SELECTOR).selectPicture(PictureSelectType.PHOTO, false);
            }
        }
    }

    /**
     * Opens the album right away when the read-images permission is already held. Otherwise it
     * shows an explanatory snackbar for 5 minutes (300000 ms) and starts the request flow, which
     * updates that same snackbar.
     */
    private void openAlbum() {
        Collection<String> permission = PermissionUtils.getReadMediaImagesPermissionList();
        if (PermissionSettings.INSTANCE.checkPermission(this, permission)) {
            launchAlbum();
        } else {
            SnackbarX snackbarX = SnackbarX.make(this, TimeUnit.MINUTES.toMillis(5));
            snackbarX.setIconImage(R.drawable.scanner_permission_tips_album_icon);
            snackbarX.setLabelText(R.string.scanner_permission_tips_album_title);
            snackbarX.setDescriptionText(R.string.scanner_permission_tips_album_content);
            snackbarX.show();
            requestPermission(snackbarX, permission);
        }
    }

    /**
     * Hides both snackbar buttons while the system request is pending. The first callback closes
     * the snackbar and opens the album. The second leaves only a confirm button, which calls this
     * method again with the same snackbar and permission list. The third shows a cancel button
     * that closes the snackbar and a confirm button that closes it and opens the settings screen.
     */
    private void requestPermission(SnackbarX snackbarX, Collection<String> permission) {
        if (snackbarX != null) {
            snackbarX.setCancelActionsVisible(false);
            snackbarX.setConfirmActionVisible(false);
        }
        PermissionSettings.INSTANCE.requestPermission(
                this,
                permission,
                () -> {
                    ObjectX.safeRun(snackbarX, SnackbarX::cancel);
                    launchAlbum();
                },
                list -> {
                    if (snackbarX != null) {
                        snackbarX.setCancelActionsVisible(false);
                        snackbarX.setConfirmActionVisible(true);
                        snackbarX.setDescriptionText(R.string.scanner_permission_tips_album_content);
                        snackbarX.setConfirmAction(R.string.scanner_string_txt_got_it, ContextCompat.getColor(this, R.color.scanner_color_primary), view -> requestPermission(snackbarX, permission));
                    }
                },
                list -> {
                    if (snackbarX != null) {
                        snackbarX.setCancelActionsVisible(true);
                        snackbarX.setConfirmActionVisible(true);
                        snackbarX.setDescriptionText(R.string.scanner_permission_tips_album_content_crossroad);
                        snackbarX.setCancelAction(R.string.scanner_string_txt_deny, ContextCompat.getColor(this, R.color.scanner_color_gray_ccc), view -> ObjectX.safeRun(snackbarX, SnackbarX::cancel));
                        snackbarX.setConfirmAction(R.string.scanner_string_txt_go_grant, ContextCompat.getColor(this, R.color.scanner_color_primary), view -> {
                            ObjectX.safeRun(snackbarX, SnackbarX::cancel);
                            PermissionSettings.INSTANCE.startSettingsActivity(this, null, null);
                        });
                    }
                }
        );
    }

    /**
     * An empty path only shows a toast. Otherwise the decoder activity reports back: SUCCESS is
     * forwarded to the static callback and finishes this screen, FAIL shows its description and
     * leaves scanning in place, and any other status is ignored.
     */
    private void openScannerDecoderQrcode(String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.scanner_string_unable_fetch_gallery_content_path, Toast.LENGTH_LONG).show();
        } else {
            ScannerDecoderQrcodeActivity.toHere(this, path, new IScannerResultCallback() {
                @Override
                public void onQrcodeResult(String qrcodeStatus, String qrcode, String description) {
                    if ("SUCCESS".equals(qrcodeStatus)) {
                        if (mIScannerResultCallback != null) {
                            mIScannerResultCallback.onQrcodeResult(qrcodeStatus, qrcode, description);
                        }
                        finish();
                    } else if ("FAIL".equals(qrcodeStatus)) {
                        Toast.makeText(ScannerCameraScanActivity.this, description, Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
    }

    @Override
    public void initUI() {
        mFlashlightTipTextView = findViewById(R.id.scanner_flashlightTipTextView);
        mViewfinderView = findViewById(R.id.scanner_viewfinderView);
        mBlueprintImgView = findViewById(R.id.scanner_blueprintImageView);
        mCancelTextView = findViewById(R.id.scanner_cancelTextView);
        ImageView cancelImageView = findViewById(R.id.scanner_cancelImageView);
        cancelImageView.setImageResource(R.drawable.scanner_icon_back);
        cancelImageView.setOnClickListener(view -> {
            onBackPressed();
        });

        findViewById(R.id.scanner_albumImageView).setOnClickListener(view -> openAlbum());//相册
        findViewById(R.id.scanner_paycodeImageView).setOnClickListener(view -> {
            if (ScannerCameraScanActivity.mIScannerLaunchPayCode != null) {
                ScannerCameraScanActivity.mIScannerLaunchPayCode.onShowPayCode();
            }
        });

        mCancelTextView.setOnClickListener(view -> onBackPressed());

        mScanLineImgView = findViewById(R.id.scanner_scanLineImageView);

        mScanGroup = findViewById(R.id.scanner_scanGroup);
        mTipTextView = findViewById(R.id.scanner_tipTextView);
        mScanGroup.setVisibility(View.VISIBLE);
        mTipTextView.setVisibility(View.INVISIBLE);
        mCancelTextView.setVisibility(View.INVISIBLE);

        // Posted so it runs after layout; startScanLineAnimator needs the scan line's measured
        // height to compute its travel.
        getWindow().getDecorView().post(this::startScanLineAnimator);
        // Runs after every field above is assigned, so the base setup finds them ready.
        super.initUI();
    }

    /**
     * Builds one 1500 ms sweep: fade in over 0–300 ms, move down over the whole 1500 ms, fade out
     * over 1200–1500 ms. Travel is screenHeight·0.618 minus the line height; for a 2400 px screen
     * and a 20 px line that is 1483.2 − 20 = 1463.2 px. Each normal end resets the line and starts
     * a new set, so the sweep loops until cancelled.
     */
    private void startScanLineAnimator() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //屏幕高度(正常正常，垂直放置的长本度)
        int screenHeight = metrics.heightPixels;
        //底部预留比
        float windowVerticalStartRate = 0.618F;

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator expandAnimator = ObjectAnimator.ofFloat(mScanLineImgView, "alpha", 0, 1);
        expandAnimator.setDuration(300);

        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(mScanLineImgView, "translationY", 0, (screenHeight * windowVerticalStartRate) - mScanLineImgView.getMeasuredHeight());
        rotateAnimator.setDuration(1500);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mScanLineImgView, "alpha", 1, 0);
        alphaAnimator.setDuration(300);
        alphaAnimator.setStartDelay(1200);

        animatorSet.playTogether(
                expandAnimator,
                rotateAnimator,
                alphaAnimator
        );
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Keeps a reference to the running set so onPause, onResume, onStop and the result
                // handling act on the current sweep.
                ScannerCameraScanActivity.this.mScanLineAnimator = animation;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Drops all listeners from a cancelled set, detaching it from the restart logic
                // below; onBackPressed starts a fresh set after cancelling.
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                mScanLineImgView.setTranslationY(0);
                startScanLineAnimator();
            }
        });
        animatorSet.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isFinishing()) {
            if (mScanLineAnimator != null) {
                mScanLineAnimator.cancel();
            }
        }
        if (isFinishing()) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // In result state analysis was already turned off in onScanResultCallback and must stay
        // off, so only scanning state toggles it here and in onResume.
        if (mScanGroup.getVisibility() == View.VISIBLE) {
            getCameraScan().setAnalyzeImage(false);
        }
        if (mScanLineAnimator != null && mScanLineAnimator.isStarted()) {
            mScanLineAnimator.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mScanGroup.getVisibility() == View.VISIBLE) {
            getCameraScan().setAnalyzeImage(true);
        }
        if (mScanLineAnimator != null && mScanLineAnimator.isPaused()) {
            mScanLineAnimator.resume();
        }
    }

    @Nullable
    @Override
    public Analyzer<List<String>> createAnalyzer() {
        // Supplies the analyzer whose results are lists of decoded strings; onScanResultCallback
        // relies on its result type when it casts.
        return new WeChatScanningAnalyzer(true);
    }

    @Override
    public void initCameraScan(@androidx.annotation.NonNull CameraScan<List<String>> cameraScan) {
        super.initCameraScan(cameraScan);
        // Light thresholds are set one lux apart, at 40 and 41.
        cameraScan.setDarkLightLux(40);
        cameraScan.setBrightLightLux(41);
        cameraScan.setCameraConfig(new AdaptiveCameraConfig(this) {
            @androidx.annotation.NonNull
            @Override
            public CameraSelector options(@androidx.annotation.NonNull CameraSelector.Builder builder) {
                // Forces the back lens before the adaptive config applies its own options.
                return super.options(builder.requireLensFacing(CameraSelector.LENS_FACING_BACK));
            }
        });
    }

    @Override
    public void onScanResultCallback(@androidx.annotation.NonNull AnalyzeResult<List<String>> result) {
        Bitmap bitmap = result.getBitmap();
        if (bitmap == null) {
            return;
        }

        getCameraScan().setAnalyzeImage(false);
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        // The cast holds because createAnalyzer returns the analyzer that produces this result
        // type; a null corner list is replaced by an empty one so the mapping below simply yields
        // no points.
        WeChatScanningAnalyzer.QRCodeAnalyzeResult qrCodeResult = (WeChatScanningAnalyzer.QRCodeAnalyzeResult) result;
        List points = qrCodeResult.getPoints();
        if (points == null) {
            points = new ArrayList<>();
        }

        //获取图像中心点坐标
        List<org.opencv.core.Point> imageCenterPoints = ScannerDecoder.INSTANCE.mapToCenter(points);

        int viewWidth = mViewfinderView.getMeasuredWidth();
        int viewHeight = mViewfinderView.getMeasuredHeight();

        List<Point> viewPoints = new ArrayList<>();
        // Each center is in bitmap pixels and is converted to viewfinder pixels from the bitmap's
        // and view's sizes. Coordinates are truncated to int first.
        for (org.opencv.core.Point p : imageCenterPoints) {
            Point point = PointUtils.transform(
                    (int) p.x,
                    (int) p.y,
                    imageWidth,
                    imageHeight,
                    viewWidth,
                    viewHeight
            );
            viewPoints.add(point);
        }

        mBlueprintImgView.setImageBitmap(bitmap);
        mViewfinderView.showResultPoints(viewPoints);

        ArrayList<String> results = new ArrayList<>(result.getResult());
        // The arrow marker is used only when there is more than one result to choose from.
        mViewfinderView.setPointBitmap(ScannerUtils.getBitmapFromVectorDrawable(this, results.size() > 1 ? R.drawable.scanner_icon_result_arrow_point : R.drawable.scanner_icon_result_point));
        // Stored in the intent so getResults, and through it mOnItemClickListener, can find the
        // strings by tapped index.
        getIntent().putStringArrayListExtra(RESULTS, results);
        mScanGroup.setVisibility(View.INVISIBLE);
        mTipTextView.setVisibility(results.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        mCancelTextView.setVisibility(results.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        if (mScanLineAnimator != null) {
            mScanLineAnimator.cancel();
        }

        // With several results the user taps a point. With exactly one, index 0 is delivered after
        // 500 ms, a delay that back press can cancel by clearing the handler. With none, live
        // scanning resumes and a toast is shown.
        if (results.size() > 1) {
            //多个结果
            mViewfinderView.setOnItemClickListener(mOnItemClickListener);
        } else if (results.size() == 1) {
            //单个结果直接取值
            mHandler.postDelayed(() -> mOnItemClickListener.onItemClick(0), 500);
        } else {
            getCameraScan().setAnalyzeImage(true);
            Toast.makeText(this, R.string.scanner_string_not_recognized_qrcode, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        if (mScanGroup.getVisibility() == View.VISIBLE) {
            if (ScannerCameraScanActivity.mIScannerResultCallback != null) {
                ScannerCameraScanActivity.mIScannerResultCallback.onQrcodeResult("CANCEL", "", "用户取消");
            }
            super.onBackPressed();
            if (topInSlide) {
                overridePendingTransition(0, R.anim.scanner_slide_out_top);
            }
        } else {
            mScanGroup.setVisibility(View.VISIBLE);
            mTipTextView.setVisibility(View.INVISIBLE);
            mCancelTextView.setVisibility(View.INVISIBLE);
            if (mScanLineAnimator != null) {
                mScanLineAnimator.cancel();
            }
            startScanLineAnimator();
            mBlueprintImgView.setImageResource(0);
            mViewfinderView.showResultPoints(new ArrayList<>());
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(() -> getCameraScan().setAnalyzeImage(true), 500);

        }
    }

    @Override
    public void onClickFlashlight() {
        // Reads the torch state after super toggles it, so the tip names the next action.
        super.onClickFlashlight();
        mFlashlightTipTextView.setText(getCameraScan().isTorchEnabled() ? R.string.scanner_string_tap_close : R.string.scanner_string_tap_illuminate);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Applied before super.onCreate, and only when topInSlide is set, so the screen enters by
        // sliding in from the top.
        if (topInSlide) {
            overridePendingTransition(R.anim.scanner_slide_in_top, 0);
        }
        super.onCreate(savedInstanceState);
        transparentStatusBarWithNavigationBar();
        // Copies the saved bitmap and points back into the intent extras. API 33 and later use the
        // typed getters; older levels use the deprecated untyped ones.
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getIntent().putExtra(BITMAP, savedInstanceState.getParcelable(BITMAP, Bitmap.class));
                getIntent().putParcelableArrayListExtra(POINTS, savedInstanceState.getParcelableArrayList(POINTS, Point.class));
            } else {
                //noinspection deprecation
                getIntent().putExtra(BITMAP, (Parcelable) savedInstanceState.getParcelable(BITMAP));
                //noinspection deprecation
                getIntent().putParcelableArrayListExtra(POINTS, savedInstanceState.getParcelableArrayList(POINTS));
            }
        }
    }

    @Override
    public void onSaveInstanceState(@androidx.annotation.NonNull Bundle outState) {
        // Mirrors onCreate: the BITMAP and POINTS extras move from the intent into the bundle, and
        // RESULTS is not included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            outState.putParcelable(BITMAP, getIntent().getParcelableExtra(BITMAP, Bitmap.class));
            outState.putParcelableArrayList(POINTS, getIntent().getParcelableArrayListExtra(POINTS, Point.class));
        } else {
            //noinspection deprecation
            outState.putParcelable(BITMAP, getIntent().getParcelableExtra(BITMAP));
            //noinspection deprecation
            outState.putParcelableArrayList(POINTS, getIntent().getParcelableArrayListExtra(POINTS));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@androidx.annotation.NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getIntent().putExtra(BITMAP, savedInstanceState.getParcelable(BITMAP, Bitmap.class));
            getIntent().putParcelableArrayListExtra(POINTS, savedInstanceState.getParcelableArrayList(POINTS, Point.class));
        } else {
            //noinspection deprecation
            getIntent().putExtra(BITMAP, (Parcelable) savedInstanceState.getParcelable(BITMAP));
            //noinspection deprecation
            getIntent().putParcelableArrayListExtra(POINTS, savedInstanceState.getParcelableArrayList(POINTS));
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, which for an activity is the
     * main thread. It carries the 500 ms delayed work, which is cleared on back press and on
     * finishing stop.
     */
    private final Handler mHandler = new Handler();
    /**
     * Called with the tapped point index, or 0 for a single result. An index inside the stored
     * list reports SUCCESS with that string, and any other reports FAIL with the not-recognized
     * message. The screen finishes in every case, even when no callback is set.
     */
    private final ViewfinderView.OnItemClickListener mOnItemClickListener = index -> {
        if (mIScannerResultCallback != null) {
            List<String> results = getResults();
            if (index < results.size()) {
                mIScannerResultCallback.onQrcodeResult("SUCCESS", results.get(index), "");
            } else {
                mIScannerResultCallback.onQrcodeResult("FAIL", "", getString(R.string.scanner_string_not_recognized_qrcode));
            }
        }
        ScannerCameraScanActivity.this.finish();
    };


    /**
     * Stores both callbacks in static fields before starting the activity, because the activity
     * reads them from there later. Each call replaces the previous pair. FLAG_ACTIVITY_NEW_TASK
     * lets a non-activity context start it, and SINGLE_TOP reuses an instance already on top.
     */
    public static void toHere(Context context, IScannerResultCallback iScannerResultCallback, IScannerLaunchPayCode iScannerLaunchPayCode) {
        ScannerCameraScanActivity.mIScannerResultCallback = iScannerResultCallback;
        ScannerCameraScanActivity.mIScannerLaunchPayCode = iScannerLaunchPayCode;
        Intent intent = new Intent(context, ScannerCameraScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The PictureSelector answer is read from the "picture_result" extra without checking
        // resultCode. A missing picture or an empty path each get their own toast.
        if (requestCode == REQUEST_CODE_PICTURE_SELECTOR && data != null) {
            PictureBean picture = data.getParcelableExtra("picture_result");
            if (picture == null) {
                Toast.makeText(this, R.string.scanner_string_unable_fetch_gallery_content, Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(picture.getPath())) {
                Toast.makeText(this, R.string.scanner_string_unable_fetch_gallery_content_path, Toast.LENGTH_LONG).show();
            } else {
                openScannerDecoderQrcode(picture.getPath());
            }

        } else if (REQUEST_CODE_CHOOSE_IMAGE_FROM_GALLERY == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            // The gallery picker answer requires RESULT_OK. When getData is null it falls back to
            // ClipData, but only when exactly one item is present, and otherwise returns silently.
            // The uri is turned into a file path before decoding.
            Uri uri = data.getData();
            if (uri == null) {
                ClipData clipData = data.getClipData();
                if (clipData != null && clipData.getItemCount() == 1) {
                    uri = clipData.getItemAt(0).getUri();
                }
            }
            if (uri == null) {
                return;
            }
            String imaginePath = ScannerFileUtils.getPathFromUri(this, uri);
            openScannerDecoderQrcode(imaginePath);
        }
    }

    public void transparentStatusBarWithNavigationBar() {
        // Turns off the system scrim on the navigation bar so the transparent color set below
        // shows through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int vis = getWindow().getDecorView().getSystemUiVisibility();
        // Lays content out behind both bars so the camera preview fills the screen. From API 26
        // the navigation bar icons are drawn dark, and the status bar icons are always drawn
        // light.
        vis |= (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vis |= (View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(vis);
    }


}
