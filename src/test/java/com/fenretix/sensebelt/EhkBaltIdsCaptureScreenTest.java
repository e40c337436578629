package com.fenretix.sensebelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.annotation.StringRes;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.fenretix.sdk.wepay.features.sensetime.WbxBaltIdsActivity;
import com.sensetime.belt.Message;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EhkBaltIdsCaptureScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The concrete face-capture screen, as small as the base asks. */
    public static class FaceCapture extends WbxBaltIdsActivity {
        PreviewView previewView;
        EhkBaltIdsOverlayView overlayView;
        int framesTaken;
        byte[] lastFrame;
        boolean permissionFailed;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.addView(previewView = new PreviewView(this));
            root.addView(overlayView = new EhkBaltIdsOverlayView(this));
            setContentView(root);
        }

        @Override public EhkBaltIdsOverlayView getOverlayView() { return overlayView; }
        @Override public PreviewView getPreviewView() { return previewView; }
        @Override public CameraSelector getCameraSelector() { return new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build(); }
        @Override public void onBaltIdsUpdate(int code, Message message, @StringRes int stringRes) { }
        @Override public void onInputFrame(byte[] frameData) { framesTaken++; lastFrame = frameData; }
        @Override public void onInitializeBaltIdsFailure(int code) { }

        @Override
        public void onCheckPermissionFailure() {
            permissionFailed = true;
            super.onCheckPermissionFailure();
        }
    }

    @After
    public void clearLens() {
        System.clearProperty(ProcessCameraProvider.LENS_IMAGE_PROPERTY);
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), FaceCapture.class).putExtra("KEY_TOKEN", "token").putExtra("KEY_UUID", "uuid");
    }

    @Test
    public void framesOfTheCameraCompleteTheCaptureWithResultOk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File lens = folder.newFile("face.png");
        BufferedImage face = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
        face.getGraphics().fillRect(0, 0, 480, 640);
        ImageIO.write(face, "png", lens);
        System.setProperty(ProcessCameraProvider.LENS_IMAGE_PROPERTY, lens.getPath());

        ActivityController<FaceCapture> controller = Robolectric.buildActivity(FaceCapture.class, intent()).setup();
        FaceCapture screen = controller.get();
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.framesTaken >= 5);
        // each frame goes on as the JPEG of what the lens sees: white
        Bitmap frame = BitmapFactory.decodeByteArray(screen.lastFrame, 0, screen.lastFrame.length);
        assertTrue(Color.luminance(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)) > 0.7f);
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutCameraPermissionTheScreenReportsAndFinishes() {
        FaceCapture screen = Robolectric.buildActivity(FaceCapture.class, intent()).create().get();

        assertTrue(screen.permissionFailed);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
    }
}
