package com.welmebex.plugins.customer_service_monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welmebex.ehb.MainActivity;
import com.welmebex.plugins.DartSide;
import com.welmebex.plugins.WebPagePermissionRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceMonitorPluginTest {
    static final String CHANNEL = "plugins.welmebex.com/CUSTOMER_SERVICE_MONITOR";
    static final String URL = "https://cs.example.test/chat";
    private final int sdk = Build.VERSION.SDK_INT;
    private DartSide dart;
    private Activity top;

    static Map<String, Object> setupArguments() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("url", URL);
        arguments.put("userId", "u-1");
        arguments.put("walletId", "w-1");
        arguments.put("merchantId", "m-1");
        arguments.put("phoneNumber", "13800000000");
        arguments.put("remark", "vip");
        return arguments;
    }

    /** The plugin attached, the app's Flutter screen in front and "setup" called: returns its reply. */
    private Object start() throws Exception {
        dart = new DartSide(new CustomerServiceMonitorPlugin());
        top = Robolectric.buildActivity(MainActivity.class).setup().get();
        return dart.call(CHANNEL, "setup", setupArguments());
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private View popup() {
        Object tag = top.getWindow().getDecorView().getTag(R.id.customer_service_monitor_id_popup_window);
        return tag instanceof View ? (View) tag : null;
    }

    @Test
    public void setupRepliesTrue() throws Exception {
        assertEquals(Arrays.asList(true), start());
    }

    @Test
    public void screenCaptureShowsTheButtonWhoseTapOpensTheCustomerServicePage() throws Exception {
        start();
        // what the system does when the screen is captured: it tells the activity's observer
        Object handler = ReflectionHelpers.getField(top, "mScreenCaptureCallbackHandler");
        Object observer = ReflectionHelpers.getField(handler, "mObserver");
        ReflectionHelpers.callInstanceMethod(observer, "onScreenCaptured");
        DartSide.await(() -> popup() != null);
        popup().findViewById(R.id.click_layout).performClick();
        assertTrue(DartSide.openStarted() instanceof CustomerServiceWebActivity);
    }

    @Test
    public void belowApi34ANewScreenshotImageShowsTheButton() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.TIRAMISU);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        start();
        ContentValues screenshot = new ContentValues();
        screenshot.put(MediaStore.Images.Media.DATA, Environment.getExternalStorageDirectory() + "/Pictures/Screenshots/Screenshot_1.png");
        screenshot.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_1.png");
        top.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, screenshot);
        DartSide.await(() -> popup() != null);
        assertTrue(popup() != null);
    }

    @Test
    public void launchCustomerServiceOpensThePageWithItsHeaders() throws Exception {
        start();
        assertEquals(Arrays.asList((Object) null), dart.call(CHANNEL, "launchCustomerService", null));
        CustomerServiceWebActivity page = DartSide.openStarted();
        WebView webView = page.findViewById(R.id.customer_service_monitor_webview);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = new HashMap<>();
        headers.put("wallet-id", "w-1");
        headers.put("merchant-id", "m-1");
        assertEquals(headers, shadowOf(webView).getLastAdditionalHttpHeaders());
        // the secure page loads nothing over plain http
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void aPageAskingForCameraAndMicrophoneGetsOneGrantOfBoth() throws Exception {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        dart.call(CHANNEL, "launchCustomerService", null);
        WebView webView = DartSide.<CustomerServiceWebActivity>openStarted().findViewById(R.id.customer_service_monitor_webview);
        WebPagePermissionRequest request = new WebPagePermissionRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        assertEquals(Collections.singletonList(Arrays.asList(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)), request.answers);
    }

    @Test
    public void aChooserGetsOneAnswerOnTheMainThreadWhenTwoResultsArrive() throws Exception {
        start();
        dart.call(CHANNEL, "launchCustomerService", null);
        CustomerServiceWebActivity page = DartSide.openStarted();
        WebView webView = page.findViewById(R.id.customer_service_monitor_webview);
        List<Thread> answers = Collections.synchronizedList(new ArrayList<>());
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, (Uri[] uris) -> answers.add(Thread.currentThread()), null);
        // the picture selector's request code, returning nothing, then the permission request code
        page.onActivityResult(21, 0, null);
        page.onActivityResult(0x309, 0, null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), answers);
    }

    /** The images of the media store: each insert adds the newest row and notifies its observers. */
    public static final class Images extends ContentProvider {
        private final Map<String, Object> newest = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = newest.get(projection[i]);
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            for (String key : values.keySet()) {
                newest.put(key, values.get(key));
            }
            Uri item = Uri.withAppendedPath(uri, "1");
            getContext().getContentResolver().notifyChange(item, null);
            return item;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
