package com.welmebex.plugins.customer_service_monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmebex.plugins.DartSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceHitTestBottomSheetActivityTest {
    private static final String LINK = "https://example.test/help";
    private final Context app = RuntimeEnvironment.getApplication();
    private WebView webView;

    @Before
    public void openThePage() throws Exception {
        new DartSide();
        CustomerServiceWebActivity.toHere(app, new CustomerServiceData(CustomerServiceMonitorPluginTest.URL, "u-1", "w-1", "m-1", "1", ""));
        CustomerServiceWebActivity page = DartSide.openStarted();
        webView = page.findViewById(R.id.customer_service_monitor_webview);
    }

    private CustomerServiceHitTestBottomSheetActivity tapLink() throws Exception {
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        return DartSide.openStarted();
    }

    private static void click(CustomerServiceHitTestBottomSheetActivity sheet, int position) {
        RecyclerView items = sheet.findViewById(R.id.customer_service_bottom_sheet_recyclerView);
        items.getChildAt(position).findViewById(R.id.customer_service_monitor_bottom_sheet_item).performClick();
    }

    @Test
    public void copyPutsTheLinkOnTheClipboard() throws Exception {
        CustomerServiceHitTestBottomSheetActivity sheet = tapLink();
        click(sheet, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void browserOpensTheLink() throws Exception {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "test.browser";
        browser.activityInfo.name = "test.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), browser);
        click(tapLink(), 1);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());
    }

    @Test
    public void longPressOnAnImageOffersDownloadWhichSavesItThroughGlide() throws Exception {
        File png = File.createTempFile("picture", ".png", app.getCacheDir());
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, Uri.fromFile(png).toString()));
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        CustomerServiceHitTestBottomSheetActivity sheet = DartSide.openStarted();
        click(sheet, 0);
        DartSide.await(sheet::isFinishing);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        String name = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name, name.matches("image_\\d+\\.png"));
    }
}
