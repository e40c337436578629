/*
 * Presents a choice between taking a photo for OCR and picking one from the gallery, then passes
 * the outcome back to the activity that started it. The take flag arrives as an intent extra and
 * is stored in the OCR presenter. It doubles as the request code both for this activity and for
 * the camera screen it opens. The camera path asks for media-image permission, then camera
 * permission, then opens the camera screen, with a delay before each later step; the gallery path
 * asks for media permission and opens the picture selector with request code 21. A camera result
 * becomes this activity's own result and finishes it, while a gallery result hands the picked file
 * path to the presenter for upload.
 */
package com.fenretix.sdk.wepay.features.ocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.fenretix.pictureselector.PictureBean;
import com.fenretix.pictureselector.PictureSelectType;
import com.fenretix.pictureselector.PictureSelector;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.sdk.wepay.utils.WeboxPermissionUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Supplier;

import java.util.Map;

/**
 * OcrSelectPhotoSourcePresenterImpl in turn injects OcrBasicPresenter, which holds the take flag
 * and performs the upload.
 */
@MixinPresenter({OcrSelectPhotoSourcePresenterImpl.class, OcrBasicPresenterImpl.class})
public class OcrSelectPhotoSourceActivity extends WbxBizDialogBaseAppCompatActivity implements OcrSelectPhotoSourceView, ViewX.OnClickRestrictedListener {

    // Restored under key TAKE_FLAG; -1 means the caller gave no flag, which onCreate treats as a
    // setup error and cancels.
    @SaveInstance("TAKE_FLAG")
    private int mTakeFlag;
    @InjectDelegate(WbxBizActivityDelegateImpl.class)
    private WbxBizActivityDelegate mWbxBizActivityDelegate;
    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundleActivityDelegate;

    @InjectPresenter
    private OcrSelectPhotoSourcePresenter mORCSourcePresenterApi;
    public Button                         useCameraButton;
    public Button                         selectPhotoButton;
    public Button                         cancelButton;

    // Supplies the initial TAKE_FLAG value from the launching intent, defaulting to -1 when the
    // extra is absent.
    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        return MapX.toMap(new Pair[]{new Pair<>("TAKE_FLAG",
                (Supplier<Object>) () -> getIntent().getIntExtra("TAKE_FLAG", -1))});
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_auth_image_source;
    }

    @Override
    public void onInitView() {
        super.onInitView();

        useCameraButton = findViewById(R.id.use_camera);
        selectPhotoButton = findViewById(R.id.select_photo);
        cancelButton = findViewById(R.id.cancel);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The enter animation and both delegate settings are applied before super.onCreate, and
        // mTakeFlag is read only after it returns.
        overridePendingTransition(R.anim.wbx_sdk_anim_fade_in_up, 0);
        mWbxBizActivityDelegate.allowNullCallback();
        mWbxBundleActivityDelegate.allowNullEvoke();
        super.onCreate(savedInstanceState);

        // Without a flag there is no request code to match camera results against, so the screen
        // closes with RESULT_CANCELED.
        if (mTakeFlag == -1) {
            PLogUtil.e("Camera page needs to be set 'TaskKeys.KEY_TAKE_FLAG'");
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            mORCSourcePresenterApi.setTakeFlag(mTakeFlag);
        }
    }

    // The take flag is sent both as the TAKE_FLAG extra and as the request code, so the caller can
    // recognise the returned result by that code.
    public static void toHere(Activity activity, int takeFlag) {
        activity.startActivityForResult(new Intent(activity, OcrSelectPhotoSourceActivity.class)
                .putExtra("TAKE_FLAG", takeFlag), takeFlag);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Click handling is attached only while resumed and detached again in onPause, so taps are
        // handled only while this screen is in the foreground.
        ViewX.setOnClickRestrictedListener(this, useCameraButton, selectPhotoButton, cancelButton);
    }

    @Override
    public void onPause() {
        super.onPause();

        ViewX.setOnClickRestrictedListener(null, useCameraButton, selectPhotoButton, cancelButton);
    }

    @Override
    public void onClickRestricted(View v) {
        if (v == useCameraButton) {
            // The media permission is asked first, then the camera permission after a short delay
            WeboxPermissionUtils.requestReadMediaImages(this, granted -> {
                if (!granted) return;
                getWindow().getDecorView().postDelayed(this::requestCameraPermission, 500L);
            });
        } else if (v == selectPhotoButton) {
            WeboxPermissionUtils.requestReadMediaImages(this, granted -> {
                if (!granted) return;
                // The size bounds follow the screen: on a 1080-pixel-wide screen maxWidth is 864
                // and maxHeight is (int)(864 * 0.618) = 533.
                int maxWidth = (int) (AndroidX.getScreenSize(this).getWidth() * 0.8D);
                int maxHeight = (int) (maxWidth * 0.618D);
                // 21 is the request code of the picture selector
                PictureSelector.create(this, 21)
                               .selectPicture(PictureSelectType.PHOTO, true, maxWidth, maxHeight, 0, 0);
            });
        } else if (v == cancelButton) {
            onBackPressed();
        }
    }

    private void requestCameraPermission() {
        WeboxPermissionUtils.requestCameraByOcr(this, granted -> {
            if (!granted) return;
            getWindow().getDecorView().postDelayed(this::launchCamera, 350L);
        });
    }

    private void launchCamera() {
        // The presenter's take flag is passed on to the camera screen; onActivityResult matches
        // returned results against that same value.
        Navigation.toOcrCameraActivityForResult(this, mORCSourcePresenterApi.getTakeFlag());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A camera result is relayed unchanged, code and data, to this activity's caller, and then
        // the sheet closes; this test comes before the gallery code 21.
        if (requestCode == mORCSourcePresenterApi.getTakeFlag()) {
            setResult(resultCode, data);
            finish();
        } else if (requestCode == 21 && data != null) {
            PictureBean picture = data.getParcelableExtra("picture_result");
            if (picture == null) {
                AndroidX.showToast(this, R.string.wbx_sdk_unable_fetch_gallery_content);
            } else {
                // Only a non-empty path is uploaded; the presenter then hides the sheet and shows
                // loading.
                if (!TextUtils.isEmpty(picture.getPath())) {
                    mORCSourcePresenterApi.onHttpUploadOcrFile(picture.getPath());
                } else {
                    AndroidX.showToast(this, R.string.wbx_sdk_unable_fetch_gallery_content_path);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both the cancel button and the back key end here, so a dismissal always returns
        // RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void showBottomSheet(boolean show) {
        // Hides or shows the whole content view instead of finishing, so the activity stays alive
        // while an upload runs and can show the sheet again if it fails.
        ViewX.visibleOrInvisible(findViewById(android.R.id.content), show);
    }

    @Override
    public void finish() {
        super.finish();

        // The exit animation is applied after super.finish, matching the fade-in set in onCreate,
        // and every finish path gets it, including the missing-flag check.
        overridePendingTransition(0, R.anim.wbx_sdk_anim_fade_out_down);
    }
}
