/*
 * Runs one picture or video selection for a caller. It reads the select type and the media type
 * from the launching intent or from saved state. It then asks for the storage, media and camera
 * permissions that fit the media type, the device SDK and the target SDK, and opens the camera,
 * the album or a chooser dialog. Permission answers come back through onRequestPermissionsResult,
 * which either resumes the flow or finishes with result code 9. A picked file comes back through
 * onActivityResult and returns to the caller as a PictureBean with RESULT_OK.
 */
package com.fenretix.pictureselector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


public class PictureSelectActivity extends Activity {

    /**
     * SELECT_TYPE and MEDIA_TYPE are the keys used both for the launching intent extras and for
     * the saved instance state.
     */
    public final static String SELECT_TYPE = "select_type";
    /**
     * onRequestPermissionsResult tells the launch check (20) apart from the dialog's camera-only
     * check (21) by these codes.
     */
    private static final int PERMISSION_CODE_FIRST = 20;
    private static final int PERMISSION_CODE_CAMERA = 21;
    public final static String MEDIA_TYPE = "media_type";
    //选择类型：拍照或相册 ，选择框
    private PictureSelectType mSelectType;
    private PictureSelectDialog mSelectPictureDialog;
    /**
     * Allows at most one hint toast per permission callback. It is set to false after a toast and
     * back to true when the callback ends.
     */
    private boolean isToast = true;
    private PictureMediaType mMediaType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every version except API 26 and 27, where the activity keeps
        // whatever orientation it gets.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.ehk_picture_selector_activity);

        // A restored instance reads both types from the bundle that onSaveInstanceState wrote, and
        // a fresh start reads them from the intent. Either type is null if its key is absent.
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mSelectType = savedInstanceState.getParcelable(SELECT_TYPE, PictureSelectType.class);
                mMediaType = savedInstanceState.getParcelable(MEDIA_TYPE, PictureMediaType.class);
            } else {
                mSelectType = savedInstanceState.getParcelable(SELECT_TYPE);
                mMediaType = savedInstanceState.getParcelable(MEDIA_TYPE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mSelectType = getIntent().getParcelableExtra(SELECT_TYPE, PictureSelectType.class);
                mMediaType = getIntent().getParcelableExtra(MEDIA_TYPE, PictureMediaType.class);
            } else {
                mSelectType = getIntent().getParcelableExtra(SELECT_TYPE);
                mMediaType = getIntent().getParcelableExtra(MEDIA_TYPE);
            }
        }

        // The list depends on media type, device SDK and target SDK. Example: IMAGE on an API 33
        // device with target 32 and no legacy storage gets READ_MEDIA_IMAGES and
        // READ_EXTERNAL_STORAGE, but no WRITE_EXTERNAL_STORAGE because 32 is not below Q.
        List<String> permission = new ArrayList<>();
        if (mMediaType == PictureMediaType.IMAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            permission.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else if (mMediaType == PictureMediaType.IMAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
            permission.add(Manifest.permission.READ_MEDIA_IMAGES);
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (Environment.isExternalStorageLegacy() || getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q) {
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (mMediaType == PictureMediaType.VIDEO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            permission.add(Manifest.permission.CAMERA);
            permission.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else if (mMediaType == PictureMediaType.VIDEO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
            permission.add(Manifest.permission.CAMERA);
            permission.add(Manifest.permission.READ_MEDIA_VIDEO);
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (Environment.isExternalStorageLegacy() || getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q) {
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy() || getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q) {
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (mSelectType == PictureSelectType.CAMERA) {
            permission.add(Manifest.permission.CAMERA);
        }
        // If every permission is already granted, the selection starts at once. Otherwise a
        // request is sent and the flow resumes in onRequestPermissionsResult with
        // PERMISSION_CODE_FIRST.
        if (PictureSelectPermissionUtils.checkPermissionFirst(this, PERMISSION_CODE_FIRST, permission.toArray(new String[]{}))) {
            selectPictureCompat();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        if (mSelectPictureDialog != null && mSelectPictureDialog.isShowing()) {
            mSelectPictureDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the types from the launching intent under the same keys that onCreate reads when
        // it restores.
        outState.putParcelable(SELECT_TYPE, getIntent().getParcelableExtra(SELECT_TYPE));
        outState.putParcelable(MEDIA_TYPE, getIntent().getParcelableExtra(MEDIA_TYPE));
        super.onSaveInstanceState(outState);
    }

    /**
     * 根据 SelectType 选择 相机 相册方式，若无则弹框
     */
    private void selectPictureCompat() {
        // CAMERA and PHOTO skip the dialog. Any other value, null included, shows the chooser.
        if (mSelectType == PictureSelectType.CAMERA) {
            PictureSelectUtils.getByCamera(this, mMediaType);
        } else if (mSelectType == PictureSelectType.PHOTO) {
            PictureSelectUtils.getByAlbum(this, mMediaType);
        } else {
            selectPicture();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel on request codes 17, 18 or 19 finishes the activity without setting a result.
        // finish() does not return, so the lines below still run.
        if (resultCode == RESULT_CANCELED && (requestCode == 17 || requestCode == 18 || requestCode == 19)) {
            finish();
        }
        // PictureSelectUtils turns the returned data into a file path. A null or empty path leaves
        // the activity open with no result set.
        String path = PictureSelectUtils.onActivityResult(this, mMediaType, requestCode, resultCode, data);
        if (!TextUtils.isEmpty(path)) {
            Uri uri;
            // On API 29 and later the path goes through PictureSelectImageUtils to get a Uri.
            // Below that, or when the media type is null, a file Uri is built straight from the
            // path.
            if (mMediaType == PictureMediaType.IMAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = PictureSelectImageUtils.getImageUri(this, path);
            } else if (mMediaType == PictureMediaType.VIDEO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = PictureSelectImageUtils.getVideoUri(this, path);
            } else {
                uri = Uri.fromFile(new File(path));
            }
            // The caller reads the picture_result extra, which holds the media type, the Uri and
            // the raw path together.
            setResult(RESULT_OK, new Intent().putExtra("picture_result", new PictureBean(mMediaType,uri,path)));
            finish();
        }
    }

    /**
     * 拍照与相册选择弹框
     */
    public void selectPicture() {
        // The dialog is kept in a field so that onDestroy can dismiss it.
        mSelectPictureDialog = new PictureSelectDialog(this, R.style.EhkCommonBottomDialogStyle, mMediaType);
        mSelectPictureDialog.setOnItemClickListener(where -> {
            // Only CAMERA is checked here. On a grant, the flow continues through
            // onRequestPermissionsResult with its own request code.
            if (where == 1) {  //相机
                if (PictureSelectPermissionUtils.checkPermissionFirst(PictureSelectActivity.this, PERMISSION_CODE_CAMERA, new String[]{Manifest.permission.CAMERA})) {
                    PictureSelectUtils.getByCamera(PictureSelectActivity.this, mMediaType);
                }
            } else if (where == 2) {
                PictureSelectUtils.getByAlbum(PictureSelectActivity.this, mMediaType);
            } else if (where == 0) {
                // Choice 0 closes the activity with no enter animation and the module's slide-out
                // exit animation.
                finish();
                overridePendingTransition(0, R.anim.ehk_picture_selector_left_exit_anim);
            }
        });
        mSelectPictureDialog.show();
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean permissionResult = permissions.length > 0;
        // An interrupted request returns empty arrays and grants nothing. Any denial fails the
        // whole request. The toast shows at most once per callback, and
        // isToast is reset afterwards.
        for (int i = 0; i < permissions.length; i++) {
            // grantResults[i] is the answer for permissions[i], because the platform returns both
            // arrays with the same length.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // 用户选择了拒绝且不再提示我们才需要提醒用户到设置页授权
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    if (isToast) {
                        Toast.makeText(this, "请手动打开该应用需要的权限", Toast.LENGTH_SHORT).show();
                        isToast = false;
                    }
                }
                permissionResult = false;
            }
        }
        isToast = true;
        // A full grant of the dialog's camera request opens the camera. A full grant of the
        // launch request restarts from selectPictureCompat.
        if (permissionResult) {
            if (requestCode == PERMISSION_CODE_CAMERA) {
                PictureSelectUtils.getByCamera(this, mMediaType);
            } else {
                selectPictureCompat();
            }
        } else {
            // Result code 9 returns both arrays unchanged, so the caller can see which permission
            // was refused.
            setResult(9, new Intent().putExtra("permissions", permissions).putExtra("permission_grant_results", grantResults));
            finish();
        }
    }
}
