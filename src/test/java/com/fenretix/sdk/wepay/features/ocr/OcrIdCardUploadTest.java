package com.fenretix.sdk.wepay.features.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ViewSwitcher;

import com.fenretix.pictureselector.PictureBean;
import com.fenretix.pictureselector.PictureMediaType;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.welmebex.server.BankWallets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * AUTH_IDCARD_PIC: both sides of the ID card, picked from files through the photo source sheet,
 * are read by the server and then submitted to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrIdCardUploadTest {

    /** A photo file as the picture selector hands one back. */
    private static String photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Taps a side, picks the file in the photo source sheet and hands the sheet's result back. */
    private static void pick(ScreenFlow flow, OcrIdCardUploadActivity screen, int side, String path) throws Exception {
        flow.click(screen.findViewById(side == 1 ? R.id.webox_iv_id_card_portrait_face : R.id.webox_iv_id_card_national_emblem));
        OcrSelectPhotoSourceActivity sheet = flow.awaitScreen(OcrSelectPhotoSourceActivity.class);
        Intent sheetIntent = sheet.getIntent();
        sheet.onActivityResult(21, Activity.RESULT_OK, new Intent()
                .putExtra("picture_result", new PictureBean(PictureMediaType.IMAGE, Uri.fromFile(new File(path)), path)));
        flow.until(sheet::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        shadowOf(screen).receiveResult(sheetIntent, Activity.RESULT_OK, shadowOf(sheet).getResultIntent());
    }

    /** AUTH_IDCARD_PIC evoked for a wallet with real-name data: the upload screen. */
    private static OcrIdCardUploadActivity openUploadScreen(ScreenFlow flow) throws Exception {
        flow.wallet.open(true).password("135790");
        BankWallets.idCard(flow.server, ScreenFlow.MERCHANT, flow.walletId, "北京市公安局", "2020.01.01-2040.01.01");
        flow.withCertificate();
        flow.evoke(flow.wallet.order("AUTH_IDCARD_PIC"), AuthType.AUTH_IDCARD_PIC);
        return flow.awaitScreen(OcrIdCardUploadActivity.class);
    }

    @Test
    public void idCardPhotosPickedFromFilesReachTheServer() throws Exception {
        ScreenFlow flow = new ScreenFlow("w-id-card");
        try {
            OcrIdCardUploadActivity screen = openUploadScreen(flow);
            assertFalse(screen.submitButton.isEnabled());

            pick(flow, screen, 1, photo("front.jpg", Color.LTGRAY));
            pick(flow, screen, 2, photo("back.jpg", Color.DKGRAY));
            assertTrue(screen.submitButton.isEnabled());
            flow.click(screen.submitButton);

            flow.until(() -> flow.statuses.contains(Status.SUCCESS));
            assertEquals("已上传", BankWallets.idCardPicStatus(flow.server, ScreenFlow.MERCHANT, "w-id-card"));
        } finally {
            flow.stop();
        }
    }

    @Test
    public void anIdCardPhotoTakenWithTheCameraReachesTheUploadScreen() throws Exception {
        System.setProperty("camera.image", photo("lens.jpg", Color.RED));
        ScreenFlow flow = new ScreenFlow("w-id-camera");
        try {
            OcrIdCardUploadActivity screen = openUploadScreen(flow);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
            flow.click(screen.portraitFaceImageView);
            OcrSelectPhotoSourceActivity sheet = flow.awaitScreen(OcrSelectPhotoSourceActivity.class);
            flow.click(sheet.useCameraButton);
            OcrCameraActivity camera = flow.awaitScreen(OcrCameraActivity.class);
            OcrCameraDelegateActivity page = flow.awaitScreen(OcrCameraDelegateActivity.class);
            flow.click(page.findViewById(com.fenretix.ocr.camera.R.id.ehk_orc_camera_take_btn));
            ViewSwitcher options = page.findViewById(com.fenretix.ocr.camera.R.id.ehk_orc_camera_option_vs);
            flow.until(() -> options.getDisplayedChild() == 1);
            flow.click(page.findViewById(com.fenretix.ocr.camera.R.id.ehk_orc_camera_result_finish_btn));
            flow.until(camera::isFinishing);
            shadowOf(sheet).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            shadowOf(screen).receiveResult(sheet.getIntent(), shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());

            Bitmap shown = ((BitmapDrawable) screen.portraitFaceImageView.getDrawable()).getBitmap();
            int center = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            assertTrue(Integer.toHexString(center), Color.red(center) > 200 && Color.green(center) < 60);
        } finally {
            System.clearProperty("camera.image");
            flow.stop();
        }
    }
}
