package com.welmebex.plugins.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenretix.pictureselector.PictureBean;
import com.fenretix.pictureselector.PictureMediaType;
import com.welmebex.plugins.DartSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScannerPluginTest {
    private static final String CHANNEL = "plugins.welmebex.com/SCANNER";
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private DartSide dart;

    @Before
    public void startWithCameraGrantedAndFramesPaused() throws Exception {
        dart = new DartSide(new ScannerPlugin());
        // The scan line starts a new animation as each one ends: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void removeLensImage() {
        System.clearProperty("camera.image");
    }

    private List<Object> parse(String imagePath) throws Exception {
        List<Object> events = dart.listen(CHANNEL + "_PARSE_EVENT");
        dart.call(CHANNEL, "parse", Collections.singletonMap("imagePath", imagePath));
        DartSide.openStarted();
        DartSide.await(() -> !events.isEmpty());
        return events;
    }

    @Test
    public void parseEmitsTheTextOfTheQrCodeAtThePath() throws Exception {
        Map<?, ?> event = (Map<?, ?>) parse(QrImages.png(dir, "pay:order-42").getPath()).get(0);
        assertEquals("SUCCESS", event.get("status"));
        assertEquals("pay:order-42", event.get("result"));
    }

    @Test
    public void parseEmitsFailWithAReasonForAnImageWithoutCode() throws Exception {
        Map<?, ?> event = (Map<?, ?>) parse(QrImages.png(dir, null).getPath()).get(0);
        assertEquals("FAIL", event.get("status"));
        assertEquals("未识别到二维码", event.get("reason"));
    }

    private ScannerCameraScanActivity scan() throws Exception {
        dart.call(CHANNEL, "scan", Collections.singletonMap("isSlideInFormTop", true));
        return DartSide.openStarted();
    }

    @Test
    public void scanEmitsTheCodeTheCameraSeesAndCloses() throws Exception {
        System.setProperty("camera.image", QrImages.png(dir, "https://example.test/q").getPath());
        List<Object> events = dart.listen(CHANNEL + "_SCAN_EVENT");
        Activity screen = scan();
        DartSide.await(screen::isFinishing);
        assertEquals("SUCCESS", ((Map<?, ?>) events.get(0)).get("status"));
        assertEquals("https://example.test/q", ((Map<?, ?>) events.get(0)).get("result"));
    }

    @Test
    public void closingTheScanScreenEmitsCancelAndThePayCodeButtonEmitsOnPayCode() throws Exception {
        List<Object> scanEvents = dart.listen(CHANNEL + "_SCAN_EVENT");
        List<Object> payCodeEvents = dart.listen(CHANNEL + "_PAYCODE_EVENT");
        Activity screen = scan();
        screen.findViewById(R.id.scanner_paycodeImageView).performClick();
        assertEquals(Collections.emptyMap(), payCodeEvents.get(0));
        screen.findViewById(R.id.scanner_cancelImageView).performClick();
        assertEquals("CANCEL", ((Map<?, ?>) scanEvents.get(0)).get("status"));
        assertEquals(1, scanEvents.size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void albumButtonDecodesThePickedImage() throws Exception {
        List<Object> events = dart.listen(CHANNEL + "_SCAN_EVENT");
        Activity screen = scan();
        screen.findViewById(R.id.scanner_albumImageView).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String path = QrImages.png(dir, "album-code").getPath();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("picture_result", new PictureBean(PictureMediaType.IMAGE, Uri.fromFile(new File(path)), path)));
        DartSide.openStarted();
        DartSide.await(screen::isFinishing);
        assertEquals("album-code", ((Map<?, ?>) events.get(0)).get("result"));
    }
}
