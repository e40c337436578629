package com.fenretix.pictureselector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PictureSelectorTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps the roots of the first app it saw; each test has new app folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens the select screen the way PictureSelector starts it, with the media permission granted. */
    private PictureSelectActivity openSelectScreen(PictureSelectType type, boolean crop) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PictureSelector.create(host, 21).selectPicture(type, crop, 864, 533, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(21, started.requestCode);
        return Robolectric.buildActivity(PictureSelectActivity.class, started.intent).setup().get();
    }

    private static Intent pickedFile(Activity activity) throws Exception {
        File picked = new File(activity.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        return new Intent().setData(Uri.fromFile(picked));
    }

    @Test
    public void albumChosenInTheDialogReturnsACopyOfThePicture() throws Exception {
        PictureSelectActivity screen = openSelectScreen(PictureSelectType.DEFAULT, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Intent data = pickedFile(screen);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, data);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        PictureBean bean = shadowOf(screen).getResultIntent().getParcelableExtra("picture_result");
        assertNotEquals(data.getData().getPath(), bean.getPath());
        assertArrayEquals("jpeg".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(bean.getPath()).toPath()));
    }

    @Test
    public void cameraChosenInTheDialogOpensTheCameraOnceItsPermissionIsGranted() {
        PictureSelectActivity screen = openSelectScreen(PictureSelectType.DEFAULT, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
    }

    @Test
    public void croppedPhotoGoesThroughTheCropScreen() throws Exception {
        ComponentName crop = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(crop);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        filter.addDataScheme("content");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(crop, filter);

        PictureSelectActivity screen = openSelectScreen(PictureSelectType.PHOTO, true);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, pickedFile(screen));

        ShadowActivity.IntentForResult cropping = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", cropping.intent.getAction());
        assertEquals(864, cropping.intent.getIntExtra("outputX", 0));
        Uri output = cropping.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(PictureSelectUtils.getAuthority(screen), output.getAuthority());

        shadowOf(screen).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent());
        PictureBean bean = shadowOf(screen).getResultIntent().getParcelableExtra("picture_result");
        assertEquals(output.getLastPathSegment(), new File(bean.getPath()).getName());
        assertTrue(bean.isCut());
    }
}
