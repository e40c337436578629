/*
 * Hosts a customer-service web page in a WebView, started with a CustomerServiceData parcel that
 * supplies the address, extra request headers and the values passed to the page's init script. A
 * file-upload request from the page goes through camera and storage prompts into either a picture
 * selector or a system file chooser. The result comes back in onActivityResult and is handed to
 * the one pending WebView callback kept in filePathCallback. Camera and microphone requests from
 * the page become runtime prompts and are answered once all have returned. Leaving goes through
 * WebView history first, then a confirmation dialog that alone performs the real finish.
 */
package com.welmebex.plugins.customer_service_monitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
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
import com.fenretix.utils.staruct.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

public class CustomerServiceWebActivity extends AppCompatActivity {
    private static final String TAG = "CustomerServiceWebView";
    /**
     * Intent extra and saved-state key under which the CustomerServiceData parcel is stored.
     */
    private static final String KEY_DATA = "KEY_DATA";
    private static final int PERMISSION_REQUEST_CODE = 0x309;
    /**
     * Request code for the generic file chooser; the picture selector uses the literal 21, which
     * onActivityResult checks separately.
     */
    private static final int PICK_FILE_REQUEST = 0x670;
    private static final int BOTTOM_SHEET_REQUEST = 0x8d6;
    private WebView mWebview;
    @Nullable
    private volatile ValueCallback<Uri[]> filePathCallback;
    private Toolbar mToolbar;
    private TextView mTitle;
    private ProgressBar mProgressBar;

    @NonNull
    private CustomerServiceData getData() {
        final Intent intent = getIntent();
        final CustomerServiceData data = intent.getParcelableExtra(KEY_DATA);
        if (data == null) {
            return new CustomerServiceData("", "", "", "", "", "");
        }
        return data;
    }

    private void initJavaScript() {
        // Sends the page {"cid": userId, "crm": {"mobile": phone, "remark": remark}} by calling
        // window.jiaxinInit with the JSON as a literal object argument; JSON errors are printed
        // and swallowed.
        try {
            final CustomerServiceData data = getData();
            final JSONObject callBackParameter = new JSONObject();
            callBackParameter.put("cid", data.getUserId());
            final JSONObject crm = new JSONObject();
            // crm is attached before its fields are filled; JSONObject stores the nested object
            // itself, so the later puts still appear when the parent is serialized.
            callBackParameter.put("crm", crm);
            crm.put("mobile", data.getPhoneNumber());
            crm.put("remark", data.getRemark());

            String.format("发送js方法 >>> window.jiaxinInit, 参数 = %s", callBackParameter);

            mWebview.evaluateJavascript(String.format("window.jiaxinInit(%s)", callBackParameter), value -> {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final WebViewClient WEB_VIEW_CLIENT = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs the init script only when the finished URL equals the launch address, ignoring
            // case, so later pages in the same WebView are not re-initialised.
            if (getData().getData().equalsIgnoreCase(url)) {
                initJavaScript();
            }
        }
    };

    private final WebChromeClient WEB_CHROME_CLIENT = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true below tells the WebView an answer will come later through this stored
            // callback; every denial path answers it with an empty array.
            CustomerServiceWebActivity.this.filePathCallback = filePathCallback;
            CustomerServiceMonitorPermissionEx.INSTANCE.requestCamera(CustomerServiceWebActivity.this, granted -> {
                if (!granted) {
                    webViewWithOnReceiveValue();
                    return;
                }
                // Storage is requested only after camera is granted, posted 300 ms later on the
                // decor view.
                CustomerServiceWebActivity.this.getWindow().getDecorView().postDelayed(() -> CustomerServiceMonitorPermissionEx.INSTANCE.requestStorage(CustomerServiceWebActivity.this, storageGranted -> {
                    if (!storageGranted) {
                        webViewWithOnReceiveValue();
                        return;
                    }
                    final List<String> list = Arrays.asList(fileChooserParams.getAcceptTypes());
                    if (ListX.any(list, item -> "image/*".equalsIgnoreCase(item))) {
                        PictureSelector.create(CustomerServiceWebActivity.this, 21)
                                .selectPicture(PictureSelectType.DEFAULT, false);
                        return;
                    }
                    // ACTION_GET_CONTENT with any MIME type and CATEGORY_OPENABLE lists documents
                    // that can be opened as streams.
                    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        startActivityForResult(Intent.createChooser(intent, "选择上传文件"), PICK_FILE_REQUEST);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(CustomerServiceWebActivity.this, "不能打开文件管理器", Toast.LENGTH_SHORT).show();
                    }
                }, PERMISSION_REQUEST_CODE), 300);
            }, PERMISSION_REQUEST_CODE);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar stays visible below 100 and hides at 100 while keeping its layout space.
            mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            try {
                final Uri uri = Uri.parse(getData().getData());
                final String host = uri.getHost();
                // Shows the title unless the launch address has no host or the title contains that
                // host; e.g. with host h, a title that is just the page address containing h
                // leaves the toolbar blank, while "Support" is shown.
                mTitle.setText(TextUtils.isEmpty(host) || title.contains(host) ? "" : title);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // Each video or audio resource triggers its own runtime prompt. The request is answered
            // once, when the last prompt returns: it grants the resources allowed, or is denied if
            // none was.
            final List<String> allowed = new ArrayList<>();
            // A one-element array works as a mutable counter that both prompt callbacks can
            // decrement, since lambdas can capture only effectively final locals.
            final int[] prompts = {0};
            for (final String permission : request.getResources()) {
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(permission) || PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(permission)) {
                    prompts[0]++;
                }
            }
            for (final String permission : request.getResources()) {
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(permission)) {
                    CustomerServiceMonitorPermissionEx.INSTANCE.requestCamera(CustomerServiceWebActivity.this, granted ->
                            onPermissionPromptAnswered(request, allowed, prompts, permission, (boolean) granted), null);
                } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(permission)) {
                    CustomerServiceMonitorPermissionEx.INSTANCE.requestMicrophone(CustomerServiceWebActivity.this, granted ->
                            onPermissionPromptAnswered(request, allowed, prompts, permission, (boolean) granted));
                }
            }
        }

        // Counts one answer down and settles the request on the last one. Example: video and audio
        // requested gives a count of 2; camera granted adds video and leaves 1, microphone denied
        // leaves 0, so only video is granted.
        private void onPermissionPromptAnswered(PermissionRequest request, List<String> allowed, int[] prompts, String resource, boolean granted) {
            if (granted) {
                allowed.add(resource);
            }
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
            request.deny();
        }
    };

    @SuppressWarnings("SetJavaScriptEnabled")
    private void initWebView() {
        // Settings and both clients are installed before loadUrl so the first load already uses
        // them.
        mWebview = findViewById(R.id.customer_service_monitor_webview);
        setWebViewSettings();
        mWebview.setWebViewClient(WEB_VIEW_CLIENT);
        mWebview.setWebChromeClient(WEB_CHROME_CLIENT);
        final CustomerServiceData data = getData();
        // Loads the launch address with wallet-id and merchant-id sent as extra HTTP headers.
        mWebview.loadUrl(data.getData(), MapX.toMap(new Pair<>("wallet-id", data.getWalletId()), new Pair<>("merchant-id", data.getMerchantId())));
        mWebview.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Check if the touched content is a link or an image link
                WebView.HitTestResult result = mWebview.getHitTestResult();
                if ((result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                        result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    runOnUiThread(() -> CustomerServiceHitTestBottomSheetActivity.toHere(this, BOTTOM_SHEET_REQUEST, result));
                }
            }
            // Returning false leaves the touch to the WebView's own handling, so the bottom sheet
            // opens alongside it.
            return false;
        });
        mWebview.setOnLongClickListener(v -> {
            WebView.HitTestResult result = mWebview.getHitTestResult();
            // A long press on a plain image (not a link) opens the bottom sheet and consumes the
            // press; anything else is left to the WebView.
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                // 显示底部弹窗
                CustomerServiceHitTestBottomSheetActivity.toHere(this, BOTTOM_SHEET_REQUEST, result);
                return true;
            }
            return false;
        });
    }

    private void setWebViewSettings() {
        final WebSettings webSettings = mWebview.getSettings();

        // Third-party cookies are per-WebView and must be enabled on this instance explicitly.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Enable multiple windows
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true); // Ensure DOM storage is enabled
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // Enable JS to open new windows
        // A secure page will not load insecure subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setBlockNetworkImage(false); // Ensure images are not being blocked
    }

    public CustomerServiceWebActivity() {
    }

    public static void toHere(@NonNull Context context, CustomerServiceData data) {
        final Intent intent = new Intent(context, CustomerServiceWebActivity.class);
        intent.putExtra(KEY_DATA, data);
        // An Activity context can start the screen in its own task; any other context needs
        // FLAG_ACTIVITY_NEW_TASK, and SINGLE_TOP reuses an instance already on top.
        if (context instanceof Activity)
            context.startActivity(intent);
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Does nothing when no chooser is pending. Called with no arguments, it delivers an empty
     * array, which the WebView treats as a cancel. Each chooser is answered once, on the UI
     * thread: the callback is cleared as it is taken.
     */
    private void webViewWithOnReceiveValue(final Uri... uris) {
        // The volatile field is read once into a local, so the null check and the delivery use the
        // same callback.
        final ValueCallback<Uri[]> callback = this.filePathCallback;
        if (callback == null)
            return;
        this.filePathCallback = null;
        runOnUiThread(() -> callback.onReceiveValue(uris == null ? new Uri[0] : uris));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Copies the saved parcel back into the intent before initWebView, so getData sees it
            // after the activity is recreated.
            getIntent().putExtra(KEY_DATA, (Parcelable) savedInstanceState.getParcelable(KEY_DATA));
        }
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Light-status-bar mode draws dark icons over the transparent status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.customer_service_monitor_activity);
        mToolbar = findViewById(R.id.customer_service_monitor_toolbar);
        mTitle = findViewById(R.id.customer_service_monitor_toolbar_title);
        mProgressBar = findViewById(R.id.customer_service_monitor_progressBar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.customer_service_monitor_icon_close);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initWebView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the intent's parcel so onCreate and onRestoreInstanceState can put it back into a
        // new intent.
        outState.putParcelable(KEY_DATA, getIntent().getParcelableExtra(KEY_DATA));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getIntent().putExtra(KEY_DATA, (Parcelable) savedInstanceState.getParcelable(KEY_DATA));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Overridden so every exit path, home button or back with no history, asks first; only the
        // positive button calls the real finish, and cancel keeps the screen open.
        Dialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomerServiceAlertDialog)
                .setMessage(R.string.customer_service_monitor_string_leave_tips)
                .setPositiveButton(R.string.customer_service_monitor_string_confirm, (di, i) -> super.finish())
                .setNegativeButton(R.string.customer_service_monitor_string_cancel, null)
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        if (window != null) {
            try {
                final Size screenSize = AndroidX.getScreenSize(this);
                // The dialog is 70% of the shorter screen side, e.g. 1080 x 2400 gives 756 px, so
                // its width stays the same across orientations.
                int width = Math.min(screenSize.getWidth(), screenSize.getHeight());

                // Sized after show(); a failure reading the screen size leaves the default width.
                window.setLayout((int) (width * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from the picture selector; a missing intent, picture or path answers the page
        // with an empty array, the latter two also showing a toast.
        if (requestCode == 21) {
            if (data == null) {
                webViewWithOnReceiveValue();
                return;
            }
            final PictureBean bean = data.getParcelableExtra("picture_result");
            if (bean == null) {
                AndroidX.showToast(this, R.string.customer_service_monitor_string_unable_fetch_gallery_content);
                webViewWithOnReceiveValue();
                return;
            }
            final String path = bean.getPath();
            if (TextUtils.isEmpty(path)) {
                AndroidX.showToast(this, R.string.customer_service_monitor_string_unable_fetch_gallery_content_path);
                webViewWithOnReceiveValue();
                return;
            }
            // The selected image is copied first, and the copy's Uri is what the page receives. An
            // image that can't be copied gives the page an empty array.
            Uri uri = CustomerServiceUtils.copyImage(this, path);
            webViewWithOnReceiveValue(uri == null ? null : new Uri[]{uri});
            return;
        }
        if (requestCode == PICK_FILE_REQUEST) {
            if (data == null) {
                webViewWithOnReceiveValue();
                return;
            }
            // Hands the chosen document's Uri to the page.
            webViewWithOnReceiveValue(data.getData());
            return;
        }
        // Any result under the permission request code cancels the pending chooser.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            webViewWithOnReceiveValue();
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through the WebView's history first; with none left, the default back calls
        // finish, which shows the leave dialog.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
