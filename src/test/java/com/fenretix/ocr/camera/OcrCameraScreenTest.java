package com.fenretix.ocr.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenretix.utils.EhkInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrCameraScreenTest {

    @Before
    public void startInstaller() {
        // what the system does at start for the manifest's provider
        Robolectric.setupContentProvider(EhkInstaller.class);
    }

    public static class CardCamera extends EhkOcrCameraAbstractActivity {
        byte[] compressed;
        Bitmap cropped;
        int completed;
        @Override public void onClickCompletedBtn() { completed++; }
        @Override public void onPostCompress(byte[] compressByteArray, Bitmap croppedBitmap) { compressed = compressByteArray; cropped = croppedBitmap; }
        @Override public void onOpenLoadingWindow() { }
        @Override public void onCloseLoadingWindow() { }
        @Override public long getExceptCompressBytesLength() { return 0; }
    }

    private static ActivityController<CardCamera> build(int takeFlag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardCamera.class)
                .putExtra("SCREEN_ORIENTATION_SENSOR_PORTRAIT", true).putExtra("TAKE_FLAG", takeFlag);
        return Robolectric.buildActivity(CardCamera.class, intent);
    }

    @Test
    public void bankCardFlagShowsTheBankHintAndOpensTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        CardCamera screen = build(3).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ehk_orc_bank_img).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ehk_orc_portrait_face_img).getVisibility());
        assertEquals(screen.getString(R.string.ehk_ocr_bank_card_tip), ((TextView) screen.findViewById(R.id.ehk_orc_camera_crop_hint_tv)).getText().toString());
        assertNotNull(CameraUtils.getCamera());
    }

    @Test
    public void takenPhotoIsCroppedCompressedAndCompleted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        CardCamera screen = build(3).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.ehk_orc_camera_take_btn).performClick();

        Camera.Size size = CameraUtils.getCamera().getParameters().getPreviewSize();
        shadowOf(CameraUtils.getCamera()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        for (int i = 0; i < 100 && screen.compressed == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.compressed.length > 0);
        // the frame turns portrait (as wide as the preview size is high), is cut to the crop frame
        // and turned back
        View crop = screen.findViewById(R.id.ehk_orc_camera_crop_rect);
        View preview = screen.findViewById(R.id.ehk_orc_camera_preview);
        assertEquals(size.height * crop.getMeasuredWidth() / (double) preview.getMeasuredWidth(), screen.cropped.getHeight(), 1.0);
        assertEquals(1, ((ViewSwitcher) screen.findViewById(R.id.ehk_orc_camera_option_vs)).getDisplayedChild());

        screen.findViewById(R.id.ehk_orc_camera_result_finish_btn).performClick();
        assertEquals(1, screen.completed);
    }

    @Test
    public void flashButtonOnACameraWithoutFlashModeKeepsTheFlashOff() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CardCamera screen = build(3).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        Camera.Parameters parameters = CameraUtils.getCamera().getParameters();
        parameters.remove("flash-mode");
        CameraUtils.getCamera().setParameters(parameters);
        assertNull(CameraUtils.getCamera().getParameters().getFlashMode());

        screen.findViewById(R.id.ehk_orc_camera_flash_btn).performClick();
        assertEquals(0, screen.getFlashType());
    }

    @Test
    public void missingPermissionOrUnknownFlagCancels() {
        // the system starts no finished screen, so only onCreate runs
        CardCamera noPermission = build(3).create().get();
        assertTrue(noPermission.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noPermission).getResultCode());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        assertTrue(build(9).create().get().isFinishing());
    }
}
