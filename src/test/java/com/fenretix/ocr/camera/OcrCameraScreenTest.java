package com.fenretix.ocr.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.fenretix.utils.EhkInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OcrCameraScreenTest {

    @Before
    public void startInstaller() {
        // what the system does at start for the manifest's provider
        Robolectric.setupContentProvider(EhkInstaller.class);
    }

    public static class CardCamera extends EhkOcrCameraAbstractActivity {
        @Override public void onClickCompletedBtn() { }
        @Override public void onPostCompress(byte[] compressByteArray, Bitmap croppedBitmap) { }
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
    public void missingPermissionOrUnknownFlagCancels() {
        // the system starts no finished screen, so only onCreate runs
        CardCamera noPermission = build(3).create().get();
        assertTrue(noPermission.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noPermission).getResultCode());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        assertTrue(build(9).create().get().isFinishing());
    }
}
