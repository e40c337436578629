package com.welmebex.plugins.android_webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.welmebex.plugins.DartSide;
import com.welmebex.plugins.WebPagePermissionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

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

    private static AndroidWebviewWebActivity openPage() throws Exception {
        AndroidWebviewWebActivity.toHere(RuntimeEnvironment.getApplication(), "https://example.test/call", "Call", new HashMap<>(), false, new HashMap<>());
        return DartSide.openStarted();
    }

    @Test
    public void aPageAskingForCameraAndMicrophoneGetsOneGrantOfBoth() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        WebView webView = openPage().findViewById(R.id.android_webview_webview);
        WebPagePermissionRequest request = new WebPagePermissionRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        assertEquals(Collections.singletonList(Arrays.asList(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)), request.answers);
    }

    @Test
    public void aChooserGetsOneAnswerOnTheMainThreadWhenTwoResultsArrive() throws Exception {
        AndroidWebviewWebActivity page = openPage();
        WebView webView = page.findViewById(R.id.android_webview_webview);
        List<Thread> answers = Collections.synchronizedList(new ArrayList<>());
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, (Uri[] uris) -> answers.add(Thread.currentThread()), null);
        // the picture selector's request code, returning nothing, twice
        page.onActivityResult(21, 0, null);
        page.onActivityResult(21, 0, null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), answers);
    }
}
