package com.welmebex.plugins.scanner;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerDecoderTest {
    @Test
    public void decodesQrCodeOfPath() throws Exception {
        ScannerDecoder.INSTANCE.init(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        List<ScannerResult> results = ScannerDecoder.INSTANCE.decode(QrImages.png(dir, "hello-qr").getPath());
        assertEquals(1, results.size());
        assertEquals("hello-qr", results.get(0).getResult());
        assertEquals(150, results.get(0).getCenter().x, 20);
    }
}
