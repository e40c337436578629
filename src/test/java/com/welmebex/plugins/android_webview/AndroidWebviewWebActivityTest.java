package com.welmebex.plugins.android_webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.welmebex.plugins.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebviewWebActivityTest {
    @Test
    public void toHereOpensThePageWithItsTitleAndHeaders() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", "t-1");
        AndroidWebviewWebActivity.toHere(RuntimeEnvironment.getApplication(), "https://example.test/terms", "Terms", headers, false, new HashMap<>());
        AndroidWebviewWebActivity page = DartSide.openStarted();
        assertEquals("Terms", ((TextView) page.findViewById(R.id.android_webview_toolbar_title)).getText().toString());
        WebView webView = page.findViewById(R.id.android_webview_webview);
        assertEquals("https://example.test/terms", shadowOf(webView).getLastLoadedUrl());
        assertEquals(headers, shadowOf(webView).getLastAdditionalHttpHeaders());
    }
}
