package com.fenretix.sdk.wepay.features.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.fenretix.pictureselector.PictureBean;
import com.fenretix.pictureselector.PictureMediaType;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.UserInfoResultBean;
import com.fenretix.sdk.wepay.domain.req.UserInfoReq;
import com.fenretix.sdk.wepay.features.ScreenChain;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.EvokeResultMonitor;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.network.WePayApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * AUTH_IDCARD_PIC: both sides of the ID card, picked from files through the photo source sheet,
 * are read by the server and then submitted to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrIdCardUploadTest {
    private ScreenChain chain;

    @Before
    public void setUp() throws Exception {
        chain = new ScreenChain(new JSONObject().put("name", "张三").put("idCardNo", "110101199001011234")
                .put("mobile", "13800000000").put("idCardIssue", "北京市公安局").put("idCardPeriod", "2020.01.01-2040.01.01"));
    }

    @After
    public void tearDown() {
        chain.stop();
    }

    /** A photo file as the picture selector hands one back. */
    private String photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(chain.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Taps a side, picks the file in the photo source sheet and hands its result back. */
    private void pick(OcrIdCardUploadActivity screen, int side, String path) {
        screen.findViewById(side == 1 ? R.id.webox_iv_id_card_portrait_face : R.id.webox_iv_id_card_national_emblem).performClick();
        Intent sheetIntent = chain.nextStarted(OcrSelectPhotoSourceActivity.class);
        OcrSelectPhotoSourceActivity sheet = Robolectric.buildActivity(OcrSelectPhotoSourceActivity.class, sheetIntent).setup().get();
        sheet.onActivityResult(21, Activity.RESULT_OK, new Intent()
                .putExtra("picture_result", new PictureBean(PictureMediaType.IMAGE, Uri.fromFile(new File(path)), path)));
        assertTrue(chain.await(sheet::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        shadowOf(screen).receiveResult(sheetIntent, Activity.RESULT_OK, shadowOf(sheet).getResultIntent());
    }

    @Test
    public void idCardPhotosPickedFromFilesReachTheServer() throws Exception {
        List<Status> results = new ArrayList<>();
        EvokeResultMonitor.getInstance().addOnEvokeResultListener((source, status, message) -> results.add(status));
        chain.start(chain.data(), EvokeCode.AUTH_IDCARD_PIC);
        OcrIdCardUploadActivity screen = chain.screen(OcrIdCardUploadActivity.class);
        assertTrue(!screen.submitButton.isEnabled());

        pick(screen, 1, photo("front.jpg", Color.LTGRAY));
        pick(screen, 2, photo("back.jpg", Color.DKGRAY));
        assertTrue(screen.submitButton.isEnabled());
        screen.submitButton.performClick();

        assertTrue(chain.await(() -> results.contains(Status.SUCCESS)));
        UserInfoResultBean[] info = new UserInfoResultBean[1];
        new WePayApi(this).realNameInfo(new UserInfoReq(KeyStorage.getRandomRequestId()), bean -> info[0] = bean, failure -> { });
        assertTrue(chain.await(() -> info[0] != null));
        assertEquals("已上传", info[0].getIdCardPicStatus());
        assertEquals("2020.01.01-2040.01.01", info[0].getIdCardValidity());
    }
}
