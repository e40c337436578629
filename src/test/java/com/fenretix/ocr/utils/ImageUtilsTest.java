package com.fenretix.ocr.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void saveCreatesMissingFoldersAndSkipsEmptyBitmaps() {
        File file = new File(folder.getRoot(), "ocr/crop/card.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        assertTrue(ImageUtils.save(bitmap, file.getPath(), Bitmap.CompressFormat.PNG, true));
        assertTrue(file.length() > 0);
        assertTrue(bitmap.isRecycled());

        assertFalse(ImageUtils.save(null, new File(folder.getRoot(), "none.png"), Bitmap.CompressFormat.PNG));
        assertFalse(new File(folder.getRoot(), "none.png").exists());
    }
}
