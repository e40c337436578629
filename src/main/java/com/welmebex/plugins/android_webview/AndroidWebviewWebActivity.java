/*
 * Shows a page given through intent extras (URL, request headers, toolbar title, an auto-title
 * flag and a string map of extras) in a WebView with a toolbar and a progress bar. toHere packs
 * those values into the intent, every getter reads them back from getIntent(), and
 * onSaveInstanceState with onCreate or onRestoreInstanceState copies them through a Bundle so a
 * recreated activity reloads the same page. The chrome client turns the page's camera, microphone
 * and file-chooser requests into runtime permission prompts and picker activities; results come
 * back through onActivityResult and reach the page through webViewWithOnReceiveValue and the
 * stored filePathCallback. When the extras name a page, onResume starts a timer that onPause
 * reports with an analytics page view.
 */
package com.welmebex.plugins.android_webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.fenretix.pictureselector.PictureBean;
import com.fenretix.pictureselector.PictureSelectType;
import com.fenretix.pictureselector.PictureSelector;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen host for one page; every setting it uses is held in the launching intent, not in
 * fields, so lifecycle restores only need to rewrite the intent.
 */
public class AndroidWebviewWebActivity extends AppCompatActivity {

    /**
     * Key names shared by the intent extras and the saved-instance Bundle, so the two can be
     * copied one to one.
     */
    final private static String KEY_LOAD_AUTO_TITLE = "KEY_LOAD_AUTO_TITLE";
    final private static String KEY_LOAD_DATA = "KEY_LOAD_DATA";
    final private static String KEY_LOAD_TITLE = "KEY_LOAD_TITLE";
    final private static String KEY_LOAD_HEADERS = "KEY_LOAD_HEADERS";
    final private static String KEY_LOAD_EXTRAS = "KEY_LOAD_EXTRAS";
    /**
     * Request codes that onActivityResult uses to tell pickers apart; PERMISSION_REQUEST_CODE is
     * also handed to the permission helper.
     */
    final private static int PERMISSION_REQUEST_CODE = 0x309;
    final private static int PICK_FILE_REQUEST = 0x670;
    final private static String TAG = AndroidWebviewWebActivity.class.getSimpleName();
    /**
     * Pending answer for the page's open file chooser: set by onShowFileChooser, taken and cleared
     * by webViewWithOnReceiveValue, and volatile because results can arrive off the UI thread.
     */
    private volatile ValueCallback<Uri[]> filePathCallback;
    private ProgressBar mProgressBar;
    private TextView mTitle;
    private Toolbar mToolbar;
    private WebView mWebview;
    /**
     * Start time in milliseconds, set in onResume and subtracted in onPause to get the visit
     * duration.
     */
    private long umPageDuration;
    /**
     * Only intercepts navigations to .apk links; all other URLs go to the default WebViewClient
     * handling.
     */
    final private WebViewClient WEB_VIEW_CLIENT = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                String urlPath = request.getUrl().toString();
                if (urlPath.substring(urlPath.lastIndexOf('.')).contains(".apk")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    };
    /**
     * Bridges page requests for media, progress, title and file picking to the activity's views,
     * permission helper and pickers.
     */
    final private WebChromeClient WEB_CHROME_CLIENT = new WebChromeClient() {

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Camera and microphone each get their own prompt. The request is answered once, when
            // the last prompt returns: it grants the resources allowed, or is denied if none was.
            final List<String> allowed = new ArrayList<>();
            // A one-element array so the lambdas below can share and decrement the count; e.g.
            // resources [video, audio] start it at 2.
            final int[] prompts = {0};
            for (String p : request.getResources()) {
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(p) || PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(p)) {
                    prompts[0]++;
                }
            }
            // Counting happens in a separate loop first, so the total is known before any prompt
            // can answer and decrement it.
            for (String p : request.getResources()) {
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(p)) {
                    // 请求摄像头权限
                    AndroidWebviewPermissionEx.INSTANCE.requestCamera(AndroidWebviewWebActivity.this, (boolean cameraGranted) ->
                            onPermissionPromptAnswered(request, allowed, prompts, p, cameraGranted), null);
                } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(p)) {
                    // 请求麦克风权限
                    AndroidWebviewPermissionEx.INSTANCE.requestMicrophone(AndroidWebviewWebActivity.this, (boolean recordAudioGranted) ->
                            onPermissionPromptAnswered(request, allowed, prompts, p, recordAudioGranted));
                }
            }
        }

        // Trace for [video, audio]: camera granted adds video and drops the count to 1, so it
        // returns; microphone denied drops it to 0 and the request is granted with [video] only.
        private void onPermissionPromptAnswered(PermissionRequest request, List<String> allowed, int[] prompts, String resource, boolean granted) {
            if (granted) {
                allowed.add(resource);
            }
            // Pre-decrement means only the last prompt to answer gets past this check and replies
            // to the request.
            if (--prompts[0] > 0) {
                return;
            }
            if (allowed.isEmpty()) {
                request.deny();
            } else {
                request.grant(allowed.toArray(new String[0]));
            }
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            // Denying here means the page receives no grant for a request the WebView has
            // withdrawn.
            request.deny();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 100) {
                // INVISIBLE at 100 keeps the bar's layout space, so the page does not shift when
                // loading ends.
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // With auto title on, the page's own title is shown unless it contains the loaded
            // URL's host, e.g. host "example.com" and title "example.com/path" fall back to the
            // given title; a null title throws and the catch leaves the text unchanged.
            if (isAutoTitle()) {
                try {
                    String host = Uri.parse(getLoadData()).getHost();
                    mTitle.setText(TextUtils.isEmpty(host) || title.contains(host) ? getLoadTitle() : title);
                } catch (Exception ignore) {
                }
            } else {
                mTitle.setText(getLoadTitle());
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
            // Stored before any prompt, so every later path, whether refusal, cancel or result,
            // can answer this chooser.
            AndroidWebviewWebActivity.this.filePathCallback = filePathCallback;
            // 请求摄像头权限
            AndroidWebviewPermissionEx.INSTANCE.requestCamera(AndroidWebviewWebActivity.this, (boolean cameraGranted) -> {
                // A refusal at either prompt answers the chooser with an empty array so the page
                // is not left waiting; the storage prompt is asked only after camera is granted,
                // posted 300 ms later on the decor view.
                if (!cameraGranted) {
                    webViewWithOnReceiveValue();
                } else {
                    // 请求读写权限
                    getWindow().getDecorView().postDelayed(() -> AndroidWebviewPermissionEx.INSTANCE.requestStorage(AndroidWebviewWebActivity.this, (boolean storageGranted) -> {
                        if (!storageGranted) {
                            webViewWithOnReceiveValue();
                        } else {
                            if (ListX.any(Arrays.asList(fileChooserParams.getAcceptTypes()), "image/*"::equalsIgnoreCase)) {
                                PictureSelector.create(AndroidWebviewWebActivity.this, 21).selectPicture(PictureSelectType.DEFAULT, false);
                            } else {
                                // Any openable content type; the result arrives in
                                // onActivityResult under PICK_FILE_REQUEST.
                                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                i.setType("*/*");
                                i.addCategory(Intent.CATEGORY_OPENABLE);
                                try {
                                    startActivityForResult(Intent.createChooser(i, "选择上传文件"), PICK_FILE_REQUEST);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(AndroidWebviewWebActivity.this, "不能打开文件管理器", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, PERMISSION_REQUEST_CODE), 300);
                }
            }, PERMISSION_REQUEST_CODE);
            // Returning true tells the WebView the chooser is handled here and its callback will
            // be called later.
            return true;
        }

    };

    /**
     * The URL to load; also parsed for its host when choosing the auto title.
     */
    private String getLoadData() {
        return getIntent().getStringExtra(KEY_LOAD_DATA);
    }

    private HashMap<String, String> getLoadExtras() {
        // Unchecked cast: the extra is written as a HashMap by toHere and by the state restore.
        HashMap<String, String> loadExtras = (HashMap<String, String>) getIntent().getSerializableExtra(KEY_LOAD_EXTRAS);
        if (loadExtras == null) {
            // An empty map instead of null lets callers use get() directly, which then returns
            // null for a missing key.
            return new HashMap<String, String>();
        } else {
            return loadExtras;
        }
    }

    private HashMap<String, String> getLoadHeaders() {
        HashMap<String, String> loadHeaders = (HashMap<String, String>) getIntent().getSerializableExtra(KEY_LOAD_HEADERS);
        if (loadHeaders == null) {
            return new HashMap<String, String>();
        } else {
            return loadHeaders;
        }
    }

    private String getLoadTitle() {
        return getIntent().getStringExtra(KEY_LOAD_TITLE);
    }

    private String getUmengReportPageFullName() {
        return getLoadExtras().get("umeng_report_page_full_name");
    }

    private String getUmengReportPageName() {
        return getLoadExtras().get("umeng_report_page_name");
    }

    private String getUmengReportUserId() {
        return getLoadExtras().get("umeng_report_user_id");
    }

    private void initWebView() {
        mWebview = findViewById(R.id.android_webview_webview);
        setWebViewSettings();
        mWebview.setWebViewClient(WEB_VIEW_CLIENT);
        mWebview.setWebChromeClient(WEB_CHROME_CLIENT);
        // Loading is started here once the clients are attached, so the first page's progress,
        // title and link events reach them.
        mWebview.loadUrl(getLoadData(), getLoadHeaders());
    }

    private boolean isAutoTitle() {
        return getIntent().getBooleanExtra(KEY_LOAD_AUTO_TITLE, false);
    }

    private void setWebViewSettings() {
        WebSettings webSettings = mWebview.getSettings();
        // Third-party cookies are accepted per WebView, so this applies to this view only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
        webSettings.setJavaScriptEnabled(true);  //支持js
        webSettings.setDomStorageEnabled(true); //开启 DOM storage API 功能，使用 localStorage时必须设置
        webSettings.setUseWideViewPort(true); //设置此属性，可将 html 中meta中的width起作用   加载的页面按屏幕宽高自适应
        webSettings.setSavePassword(false); //是否保存密码
        webSettings.setLoadWithOverviewMode(true); //页面是否缩放至屏幕宽度存在
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //页面缓存模式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//控件适配, 采用单列视图排版
        webSettings.setSupportMultipleWindows(true);//支持多窗口加载,暂无处理打开新网页时调用。
        webSettings.setDomStorageEnabled(true);//支持本地缓存, 暂无处理
        //如果支持多窗口,需打开js支持,暂无处理
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置混合模式，兼容模式下 https 页面可加载 http 图片等被动资源，http 脚本等主动资源不加载
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setBlockNetworkImage(false);
    }

    public static void toHere(@NonNull Context context, String data, String title, HashMap<String, String> headers, Boolean autoFromTitle, HashMap<String, String> extras) {
        Intent i = new Intent(context, AndroidWebviewWebActivity.class);
        i.putExtra(KEY_LOAD_DATA, data);
        i.putExtra(KEY_LOAD_TITLE, title);
        i.putExtra(KEY_LOAD_HEADERS, headers);
        // A null flag is stored as false, matching the default isAutoTitle reads.
        i.putExtra(KEY_LOAD_AUTO_TITLE, autoFromTitle != null ? autoFromTitle : false);
        i.putExtra(KEY_LOAD_EXTRAS, extras);
        // An Activity context starts the page in its own task; any other context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity, and SINGLE_TOP is added with it.
        if (context instanceof Activity) {
            context.startActivity(i);
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        }
    }

    /**
     * Called with no arguments, this delivers an empty array, which the WebView treats as a
     * cancelled selection. Each chooser is answered once, on the UI thread: the callback is
     * cleared as it is taken, so a later result for the same chooser does nothing.
     */
    private void webViewWithOnReceiveValue(final Uri... uris) {
        // The volatile field is read once into a local so the null check and the delivery use the
        // same callback.
        final ValueCallback<Uri[]> callback = filePathCallback;
        if (callback == null) return;
        filePathCallback = null;
        runOnUiThread(() -> callback.onReceiveValue(uris == null ? new Uri[0] : uris));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 21 is the code given to PictureSelector.create in onShowFileChooser; a
        // PERMISSION_REQUEST_CODE result falls to the last branch and answers with an empty array.
        if (requestCode == 21) {
            if (data == null) {
                // 取消选择图片
                webViewWithOnReceiveValue();
                return;
            }
            // The selector returns its choice as a PictureBean under "picture_result"; a missing
            // bean or path shows a toast and cancels the chooser.
            PictureBean pictureBean = data.getParcelableExtra("picture_result");
            if (pictureBean == null) {
                AndroidX.showToast(this, R.string.android_webview_string_unable_fetch_gallery_content);
                webViewWithOnReceiveValue();
                return;
            }
            String filePath = pictureBean.getPath();
            if (TextUtils.isEmpty(filePath)) {
                AndroidX.showToast(this, R.string.android_webview_string_unable_fetch_gallery_content_path);
                webViewWithOnReceiveValue();
                return;
            }
            // A null Uri from copyImage gives a null array, which is turned into an empty array
            // before delivery.
            Uri uri = AndroidWebviewUtils.copyImage(AndroidWebviewWebActivity.this, filePath);
            Uri[] uris = uri == null ? null : new Uri[]{uri};
            webViewWithOnReceiveValue(uris);
        } else if (requestCode == PICK_FILE_REQUEST) {
            if (data == null) {
                //相册选择文件被取消了
                webViewWithOnReceiveValue();
                return;
            }
            webViewWithOnReceiveValue(data.getData());
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            //相机权限申请拒绝了
            webViewWithOnReceiveValue();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first and only closes the activity when there is
        // none.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Values saved by onSaveInstanceState are written back into the intent before anything
            // reads it, so initWebView below loads the same URL and headers.
            getIntent().putExtra(KEY_LOAD_DATA, savedInstanceState.getString(KEY_LOAD_DATA));
            getIntent().putExtra(KEY_LOAD_TITLE, savedInstanceState.getString(KEY_LOAD_TITLE));
            getIntent().putExtra(KEY_LOAD_HEADERS, savedInstanceState.getSerializable(KEY_LOAD_HEADERS));
            getIntent().putExtra(KEY_LOAD_AUTO_TITLE, savedInstanceState.getBoolean(KEY_LOAD_AUTO_TITLE));
            getIntent().putExtra(KEY_LOAD_EXTRAS, savedInstanceState.getSerializable(KEY_LOAD_EXTRAS));
        }

        // Transparent status bar with dark icons drawn over the light toolbar.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.android_webview_web_activity);
        mToolbar = findViewById(R.id.android_webview_toolbar);
        mTitle = findViewById(R.id.android_webview_toolbar_title);
        // The given title shows at once; the chrome client may replace it when the page title
        // arrives.
        mTitle.setText(getLoadTitle());
        mProgressBar = findViewById(R.id.android_webview_progressBar);
        setSupportActionBar(mToolbar);
        // The Up button shows a close icon and, in onOptionsItemSelected, finishes the activity
        // without stepping back through web history.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.android_webview_icon_close);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initWebView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reporting is off unless the extras carry a full page name; the name also pairs this
        // onPageEnd with the onPageStart in onResume.
        String pageFullName = getUmengReportPageFullName();
        if (!TextUtils.isEmpty(pageFullName)) {
            MobclickAgent.onPageEnd(pageFullName);

            // The category is the page name's text before its first '_', e.g. "home_banner" gives
            // "home"; duration is milliseconds since onResume, e.g. 5000 gives "5000ms".
            MobclickAgent.onEvent(this, "Um_Event_PageView", MapX.toMap(
                    new Pair("Um_Key_PageName", getUmengReportPageName()),
                    new Pair("Um_Key_PageCategory", ObjectX.optional(ListX.first(Arrays.asList(getUmengReportPageName().split("_"))), "")),
                    new Pair("Um_Key_UserID", getUmengReportUserId()),
                    new Pair("Um_Key_Duration", (System.currentTimeMillis() - umPageDuration) + "ms")
            ));
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Repeats the onCreate copy so the intent again holds the saved values after the restore.
        getIntent().putExtra(KEY_LOAD_DATA, savedInstanceState.getString(KEY_LOAD_DATA));
        getIntent().putExtra(KEY_LOAD_TITLE, savedInstanceState.getString(KEY_LOAD_TITLE));
        getIntent().putExtra(KEY_LOAD_HEADERS, savedInstanceState.getSerializable(KEY_LOAD_HEADERS));
        getIntent().putExtra(KEY_LOAD_AUTO_TITLE, savedInstanceState.getBoolean(KEY_LOAD_AUTO_TITLE));
        getIntent().putExtra(KEY_LOAD_EXTRAS, savedInstanceState.getSerializable(KEY_LOAD_EXTRAS));
    }

    @Override
    public void onResume() {
        super.onResume();
        String pageFullName = getUmengReportPageFullName();
        if (!TextUtils.isEmpty(pageFullName)) {
            // Starts the page timer only when a page name is set, matching the check in onPause.
            MobclickAgent.onPageStart(pageFullName);
            umPageDuration = System.currentTimeMillis();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The intent is the only store for these values, so copying it here is what lets onCreate
        // restore the page.
        outState.putString(KEY_LOAD_DATA, getIntent().getStringExtra(KEY_LOAD_DATA));
        outState.putString(KEY_LOAD_TITLE, getIntent().getStringExtra(KEY_LOAD_TITLE));
        outState.putSerializable(KEY_LOAD_HEADERS, getIntent().getSerializableExtra(KEY_LOAD_HEADERS));
        outState.putBoolean(KEY_LOAD_AUTO_TITLE, getIntent().getBooleanExtra(KEY_LOAD_AUTO_TITLE, false));
        outState.putSerializable(KEY_LOAD_EXTRAS, getIntent().getSerializableExtra(KEY_LOAD_EXTRAS));
        super.onSaveInstanceState(outState);
    }
}
