/*
 * Hosts the card-capture flow with no layout of its own. It reads the capture kind, starts the
 * camera page and passes that page's events to the camera presenter. Compressed image bytes go to
 * the presenter as they arrive, and the completed button starts the upload. On success the basic
 * presenter sets this activity's result and finishes it, and the camera page is then finished too.
 * pageActivity is the live camera page, set and cleared by that page's lifecycle callbacks, and
 * each view method forwards to it only while it exists and is not finishing.
 */
package com.fenretix.sdk.wepay.features.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.fenretix.ocr.camera.EhkOcrCameraAbstractActivity;
import com.fenretix.permissions.PermissionSettings;
import com.fenretix.permissions.PermissionUtils;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.function.Supplier;

import java.util.Collection;
import java.util.Map;

// 所有需要使用的 Presenter 都得写在这里
@MixinPresenter({OcrCameraPresenterImpl.class, OcrBasicPresenterImpl.class})
public class OcrCameraActivity extends WbxBizBaseAppCompatActivity implements OcrCameraView {

    // Filled under the KEY_TAKE_FLAG key; saveInstancePool supplies its value from the launch
    // intent, or -1 when the extra is absent.
    @SaveInstance(OcrBasicView.OCRKeys.KEY_TAKE_FLAG)
    private int mTakeFlag;
    @InjectPresenter
    private OcrCameraPresenter mCameraPresenter;
    @InjectDelegate(WbxBizActivityDelegateImpl.class)
    private WbxBizActivityDelegate mWbxBizActivityDelegate;
    @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    private WbxBundleActivityDelegate mWbxBundleActivityDelegate;
    // 当前相机页面实例
    public EhkOcrCameraAbstractActivity pageActivity;

    public static OcrCameraPresenter getCameraPresenter(OcrCameraActivity a){
        return a.mCameraPresenter;
    }

    // Asks for the image-reading permissions plus CAMERA and starts this screen only once they are
    // granted. The flag doubles as the request code, so a caller that starts flag 2 gets its
    // result back with request code 2.
    public static void toHere(Activity activity, int takeFlag){
        // CAMERA is added straight into the returned collection, so that collection must be
        // mutable.
        Collection<String> list = PermissionUtils.getReadMediaImagesPermissionList();
        list.add(Manifest.permission.CAMERA);
        PermissionSettings.INSTANCE.checkPermission(activity, list, () -> {
            activity.startActivityForResult(new Intent(activity, OcrCameraActivity.class)
                    .putExtra(OcrBasicView.OCRKeys.KEY_TAKE_FLAG, takeFlag), takeFlag);
        });
    }

    @Override
    public int getLayoutResourcesId() {
        /*
         * 没有布局返回 0
         */
        return 0;
    }

    // Passes whatever the camera page returned, result code and data alike, up as this screen's
    // result and then closes the screen.
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The two delegates are configured before super.onCreate runs, and the full-screen change
        // to the window is made after it.
        mWbxBizActivityDelegate.allowNullCallback();
        mWbxBundleActivityDelegate.allowNullEvoke();
        super.onCreate(savedInstanceState);
        // 全屏显示，隐藏状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars());
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // -1 is the default from saveInstancePool and means the caller passed no flag, so the
        // screen cancels instead of opening the camera. Otherwise the flag reaches the presenter
        // before the camera page opens, because the upload reads it to pick the file name and
        // request type. The same flag is also the camera page's request code.
        if (mTakeFlag == -1) {
            PLogUtil.e("Camera page needs to be set 'TaskKeys.KEY_TAKE_FLAG'");
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // 初始化当前拍摄类型
        mCameraPresenter.setTakeFlag(mTakeFlag);
        // 调用页面来拍摄图片
        OcrCameraDelegateActivity.toHere(this, mTakeFlag, new OcrCameraDelegateResultListener() {
            @Override
            public void onPageCreated(EhkOcrCameraAbstractActivity instance) {
                // 保存当前实例
                pageActivity = instance;
            }

            @Override
            public void onPageDestroy(EhkOcrCameraAbstractActivity instance) {
                // 清除当前实例
                if (instance == OcrCameraActivity.this.pageActivity){
                    // The reference is cleared only if it still points at the page being
                    // destroyed, so a newer page that registered in the meantime is kept.
                    OcrCameraActivity.this.pageActivity = null;
                }
            }

            @Override
            public void onPostCompress(byte[] compressBytes, Bitmap originBitmap) {
                // Each compression replaces the stored bytes, so the upload always sends the
                // latest capture.
                mCameraPresenter.setCompressBitmapBytes(compressBytes);
            }

            @Override
            public void onClickCompletedBtn() {
                // The upload starts only from the page's completed button.
                mCameraPresenter.onHttpUploadOcrFileWithSaveFile(this::onUploadConfirmed);
            }

            private void onUploadConfirmed(Boolean success) {
                // The camera page is closed only on success; after a failure it stays open for a
                // retake.
                if (success && pageActivity != null && !pageActivity.isFinishing()) {
                    pageActivity.finish();
                }
            }
        });
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        // Maps KEY_TAKE_FLAG to a supplier that reads the launch intent's flag, with -1 when it is
        // absent.
        return MapX.toMap(new Pair[]{
            new Pair<String, Supplier<?>>(OcrBasicView.OCRKeys.KEY_TAKE_FLAG,
                    (Supplier<Object>) () -> getIntent().getIntExtra(OcrBasicView.OCRKeys.KEY_TAKE_FLAG, -1))
        });
    }

    @Override
    public void setDisableForCameraPreview() {
        // This view call, like the three below it, is dropped when no camera page is registered or
        // the page is already finishing.
        if (pageActivity != null && !pageActivity.isFinishing()) {
            pageActivity.setDisableForCameraPreview();
        }
    }

    @Override
    public void setDisplayNextLayout() {
        if (pageActivity != null && !pageActivity.isFinishing()) {
            pageActivity.setDisplayNextLayout();
        }
    }

    @Override
    public void setDisplayRootLayout() {
        if (pageActivity != null && !pageActivity.isFinishing()) {
            pageActivity.setDisplayRootLayout();
        }
    }

    @Override
    public void setEnableForCameraPreview() {
        if (pageActivity != null && !pageActivity.isFinishing()) {
            pageActivity.setEnableForCameraPreview();
        }
    }
}
