package com.fenretix.pictureselector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PictureSelectorTest {

    @Test
    public void selectPictureStartsTheSelectScreenWithTypeAndCropSettings() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PictureSelector.create(host, 21).selectPicture(PictureSelectType.PHOTO, true, 864, 533, 0, 0);

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(21, started.requestCode);
        assertEquals(PictureSelectActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(PictureSelectType.PHOTO, started.intent.getParcelableExtra(PictureSelectActivity.SELECT_TYPE));
        PictureMediaType media = started.intent.getParcelableExtra(PictureSelectActivity.MEDIA_TYPE);
        assertEquals(PictureMediaType.IMAGE, media);
        assertTrue(media.isCropEnabled());
        assertEquals(864, media.getCropWidth());
        assertEquals(533, media.getCropHeight());
    }

    @Test
    public void albumResultIsCopiedAndReturnedAsAPath() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PictureSelectUtils.getByAlbum(host, PictureMediaType.IMAGE);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picked = new File(host.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        Intent data = new Intent().setData(Uri.fromFile(picked));
        assertNull(PictureSelectUtils.onActivityResult(host, PictureMediaType.IMAGE, pick.requestCode, Activity.RESULT_CANCELED, data));

        String path = PictureSelectUtils.onActivityResult(host, PictureMediaType.IMAGE.setCropEnabled(false), pick.requestCode, Activity.RESULT_OK, data);
        assertNotEquals(picked.getAbsolutePath(), path);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(path).toPath()));
    }
}
