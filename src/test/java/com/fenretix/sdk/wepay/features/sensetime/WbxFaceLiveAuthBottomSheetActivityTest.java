package com.fenretix.sdk.wepay.features.sensetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.camera.lifecycle.ProcessCameraProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WbxFaceLiveAuthBottomSheetActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity host;

    @Before
    public void lensSeesAFace() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File lens = folder.newFile("face.png");
        ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "png", lens);
        System.setProperty(ProcessCameraProvider.LENS_IMAGE_PROPERTY, lens.getPath());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void clearLens() {
        System.clearProperty(ProcessCameraProvider.LENS_IMAGE_PROPERTY);
    }

    private static void runUntil(WbxFaceLiveAuthBottomSheetActivity sheet, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void startedForResultTheSheetClosesWithResultOkOnceTheFaceIsCaptured() throws Exception {
        WbxFaceLiveAuthBottomSheetActivity.toHereForResult(host, "live-token", 900, 100, false, true);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals("live-token", started.intent.getStringExtra("KEY_TOKEN"));

        ActivityController<WbxFaceLiveAuthBottomSheetActivity> controller =
                Robolectric.buildActivity(WbxFaceLiveAuthBottomSheetActivity.class, started.intent).setup();
        WbxFaceLiveAuthBottomSheetActivity sheet = controller.get();
        assertEquals(900, sheet.getWindow().getAttributes().height);
        runUntil(sheet, sheet::isFinishing);

        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        controller.pause().stop().destroy();
    }

    @Test
    public void startedWithCallbacksTheSheetReportsAndStaysOpenUntilTheCallerClosesIt() throws Exception {
        final IWbxLiveAuth[] attached = new IWbxLiveAuth[1];
        final IWbxLiveAuth[] succeeded = new IWbxLiveAuth[1];
        final boolean[] closed = new boolean[1];
        IWbxLiveAuthCallbacks callbacks = new IWbxLiveAuthCallbacks() {
            @Override public void onWbxLiveAttach(IWbxLiveAuth instance) { attached[0] = instance; }
            @Override public void onWbxLiveAuthSuccess(IWbxLiveAuth instance) { succeeded[0] = instance; }
            @Override public void onWbxLiveAuthFailure(IWbxLiveAuth instance, int code, String t, String m, String s) { }
        };
        WbxFaceLiveAuthBottomSheetActivity.toHere(host, "live-token", null, callbacks, true, false);
        Intent intent = shadowOf(host).getNextStartedActivity();

        ActivityController<WbxFaceLiveAuthBottomSheetActivity> controller =
                Robolectric.buildActivity(WbxFaceLiveAuthBottomSheetActivity.class, intent).setup();
        WbxFaceLiveAuthBottomSheetActivity sheet = controller.get();
        assertSame(sheet, attached[0]);
        runUntil(sheet, () -> succeeded[0] != null);

        assertSame(sheet, succeeded[0]);
        assertFalse(sheet.isFinishing());
        sheet.finish(() -> closed[0] = true);
        assertTrue(sheet.isFinishing());
        assertTrue(closed[0]);
        controller.pause().stop().destroy();
    }

    @Test
    public void recreatedWithCallbacksTheSheetAttachesAgainAndReports() throws Exception {
        final IWbxLiveAuth[] attached = new IWbxLiveAuth[1];
        final IWbxLiveAuth[] succeeded = new IWbxLiveAuth[1];
        IWbxLiveAuthCallbacks callbacks = new IWbxLiveAuthCallbacks() {
            @Override public void onWbxLiveAttach(IWbxLiveAuth instance) { attached[0] = instance; }
            @Override public void onWbxLiveAuthSuccess(IWbxLiveAuth instance) { succeeded[0] = instance; }
            @Override public void onWbxLiveAuthFailure(IWbxLiveAuth instance, int code, String t, String m, String s) { }
        };
        WbxFaceLiveAuthBottomSheetActivity.toHere(host, "live-token", null, callbacks, true, false);
        ActivityController<WbxFaceLiveAuthBottomSheetActivity> controller =
                Robolectric.buildActivity(WbxFaceLiveAuthBottomSheetActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // turned while open
        controller.recreate();
        WbxFaceLiveAuthBottomSheetActivity sheet = controller.get();
        assertSame(sheet, attached[0]);
        runUntil(sheet, () -> succeeded[0] == sheet);

        assertSame(sheet, succeeded[0]);
        controller.pause().stop().destroy();
    }
}
