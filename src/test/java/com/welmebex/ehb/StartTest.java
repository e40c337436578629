package com.welmebex.ehb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenretix.utils.EhkInstaller;
import com.welmebex.plugins.scanner.QrImages;

import io.flutter.app.FlutterApplication;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private String start(String calls) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Start.run(new JSONArray(calls), new PrintStream(out, true), new File("target/screens"));
        return out.toString();
    }

    @Test
    public void bootsTheAppFromItsManifestAndPrintsEachReplyOfTheRegisteredPluginsAndTheMerchant() throws Exception {
        assertEquals("{\"channel\":\"plugins.welmebex.com/PUSH_MANAGER\",\"method\":\"getPlatform\",\"success\":\"\"}\n"
                        + "{\"channel\":\"plugins.welmebex.com/PUSH_MANAGER\",\"method\":\"x\",\"notImplemented\":true}\n"
                        + "{\"channel\":\"plugins.welmebex.com/NONE\",\"method\":\"x\",\"notImplemented\":true}\n"
                        + "{\"channel\":\"merchant\",\"method\":\"/merchant/wallet/open\",\"success\":{\"status\":\"SUCCESS\",\"code\":\"200\"}}\n",
                start("[[\"plugins.welmebex.com/PUSH_MANAGER\",\"getPlatform\",null],[\"plugins.welmebex.com/PUSH_MANAGER\",\"x\"],"
                        + "[\"plugins.welmebex.com/NONE\",\"x\",null],[\"merchant\",\"/merchant/wallet/open\",{\"merchantId\":\"M1\",\"walletId\":\"W1\"}]]"));
        assertTrue(EhkInstaller.getApp() instanceof FlutterApplication);
        assertTrue(EhkInstaller.getTopActivity() instanceof MainActivity);
    }

    @Test
    public void savesTheScreenThatACallOpensAndPrintsWhatItsCameraScans() throws Exception {
        System.setProperty("camera.image", QrImages.png(RuntimeEnvironment.getApplication().getCacheDir(), "start-22").getPath());
        try {
            String lines = start("[[\"plugins.welmebex.com/SCANNER_SCAN_EVENT\",\"listen\"],[\"plugins.welmebex.com/SCANNER\",\"scan\",{}]]");
            assertTrue(lines, lines.contains("{\"screen\":\"com.welmebex.plugins.scanner.ScannerCameraScanActivity\",\"png\":\"target/screens/2-scan.png\"}\n"));
            assertTrue(new File("target/screens/2-scan.png").isFile());
            assertTrue(lines, lines.contains("\"result\":\"start-22\""));
        } finally {
            System.clearProperty("camera.image");
        }
    }
}
