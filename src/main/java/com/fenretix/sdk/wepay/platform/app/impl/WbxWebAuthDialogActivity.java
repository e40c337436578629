/*
 * Shows a web page inside a dialog-style activity with a title, a checkbox hint and up to two
 * buttons, and reports the checkbox state to the caller's submit or cancel consumer. Callers build
 * the launch intent with putSrc, and the title, URI and hint reach the @SaveInstance fields
 * through the suppliers in saveInstancePool. Button labels and consumers come from
 * setSubmitListener and setCancelListener, and they must be set before onInitView reads the
 * labels. onInitView binds the views and sizes the dialog, and onInitViewData then configures the
 * WebView and loads the page. Click handling is attached only between onResume and onPause.
 */
package com.fenretix.sdk.wepay.platform.app.impl;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenretix.dns.web.DnsWebViewClient;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxInvisibleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.sdk.wepay.utils.ShadowColor;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Supplier;
import com.fenretix.utils.staruct.Size;

import java.util.Map;

/**
 * Mixes in the failure-handler and invisible-activity delegates; the invisible one is reached in
 * onCreate through getWbxInvisibleActivityDelegate.
 */
@WbxMixinActivityDelegate({
                WbxFailureHandlerActivityDelegateImpl.class,
                WbxInvisibleActivityDelegateImpl.class})
public class WbxWebAuthDialogActivity extends WbxBizDialogBaseAppCompatActivity implements ViewX.OnClickRestrictedListener {
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_CHECKBOX_HINT = "KEY_CHECKBOX_HINT";
    public static final String KEY_URI = "KEY_URI";
    @SaveInstance(KEY_TITLE) private String mTitle;
    @SaveInstance(KEY_CHECKBOX_HINT) private String mCheckboxHint;
    @SaveInstance(KEY_URI) private Uri mUri;
    public Button mCancelBtn;
    public Button mSubmitBtn;
    public View mLimitLine;
    public CheckedTextView mCheckbox;
    public TextView mCheckboxTip;
    private TextView mTitleView;
    private WebView mWebView;
    public String submit;
    public String cancel;

    private Consumer<Boolean> submitConsumer;
    private Consumer<Boolean> cancelConsumer;

    // Returns an intent that carries only the three extras and has no target component, so the
    // caller must set this class before starting it.
    public static Intent putSrc(String title, Uri src, String checkboxHint) {
        Intent intent = new Intent();
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URI, src);
        intent.putExtra(KEY_CHECKBOX_HINT, checkboxHint);
        return intent;
    }

    // Enables JavaScript, DOM storage and third-party cookies for the page, uses cached content
    // even when stale before going to the network, and blocks HTTP resources on HTTPS pages.
    private void setWebSettings(WebView mWebView) {
        mWebView.requestFocus();
        {
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setSupportMultipleWindows(false);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The fade-out replaces the default exit animation and pairs with the fade-in set in
        // onCreate; it has to come right after super.finish to take effect.
        overridePendingTransition(0, R.anim.wbx_sdk_anim_fade_out);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_dialog_web_auth;
    }

    @Override
    public void onBackPressed() {
        // 禁止返回
    }

    @Override
    public void onClickRestricted(View view) {
        // Both buttons pass the current checkbox state to their consumer, and nothing here
        // finishes the activity, so closing the dialog is left to the consumer.
        if (view == mCancelBtn) {
            ObjectX.safeRun(cancelConsumer, o -> o.accept(mCheckbox.isChecked()));
        } else if (view == mSubmitBtn) {
            ObjectX.safeRun(submitConsumer, o -> o.accept(mCheckbox.isChecked()));
        } else if (view == mCheckbox) {
            // The checkbox is toggled by hand because its clicks arrive through the restricted
            // listener.
            mCheckbox.setChecked(!mCheckbox.isChecked());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The shadow colour is set before super.onCreate so it is in place ahead of the base
        // class's creation steps.
        getWbxInvisibleActivityDelegate().setShadowColorBeginCreated(ShadowColor.P50);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.wbx_sdk_anim_fade_in, 0);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        FrameLayout flContainer = findViewById(android.R.id.content);
        Size displaySize = AndroidX.getDisplaySize(this);
        // Insets the content by 7.5% of the width and 17.5% of the height on each side; on a
        // 1080x1920 display, paddingH is 81 and paddingV is 336, which leaves a 918x1248 dialog.
        int paddingH = (int) ((displaySize.getWidth() * .15) / 2);
        int paddingV = (int) ((displaySize.getHeight() * .35) / 2);
        flContainer.setPadding(paddingH, paddingV, paddingH, paddingV);
        mTitleView = findViewById(R.id.title_tv);
        mTitleView.setText(mTitle);
        ViewX.visibleOrGone(mTitleView, !TextUtils.isEmpty(mTitle));
        mLimitLine = findViewById(R.id.limit_line);
        mCheckboxTip = findViewById(R.id.checkbox_tip);
        mCheckboxTip.setText(mCheckboxHint);
        mCheckbox = findViewById(R.id.checkbox);
        mCancelBtn = findViewById(R.id.cancel_btn);
        mSubmitBtn = findViewById(R.id.submit_btn);
        mSubmitBtn.setText(submit);
        // An empty label hides its button and the divider line, so the line stays visible only
        // while both labels are non-empty.
        if (TextUtils.isEmpty(submit)) {
            ViewX.gone(mSubmitBtn, mLimitLine);
        }
        mCancelBtn.setText(cancel);
        if (TextUtils.isEmpty(cancel)) {
            ViewX.gone(mCancelBtn, mLimitLine);
        }
        mWebView = findViewById(R.id.webview);
    }

    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);
        setWebSettings(mWebView);
        mWebView.setWebChromeClient(new WebChromeClient());
        // The predicate handed to DnsWebViewClient tests whether the request host contains either
        // of two domain suffixes.
        mWebView.setWebViewClient(new DnsWebViewClient(uri -> uri
                        .getHost()
                        .contains(".5upay.com") || uri
                        .getHost()
                        .contains(".fenretix.com")) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A non-empty page title replaces the launch title, but a title view that
                // onInitView hid stays hidden.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mTitleView.setText(title);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error is logged and the load is cancelled, so a page with a
                // certificate problem never proceeds.
                PLogUtil.e(error.toString());
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation, through either callback version, is loaded into this same
                // WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        if (mUri != null) {
            mWebView.loadUrl(mUri.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are detached while paused, so button clicks fire only while the dialog is in
        // the foreground.
        ViewX.setOnClickRestrictedListener(null, mCancelBtn, mSubmitBtn, mCheckbox);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, mCancelBtn, mSubmitBtn, mCheckbox);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Consumers are dropped only when the activity is finishing, so a stop caused by going to
        // the background keeps them for the next resume.
        if (isFinishing()) {
            this.submitConsumer = null;
            this.cancelConsumer = null;
        }
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        // Each supplier reads the launch intent extra under the same key that the matching
        // @SaveInstance field uses.
        return MapX.toMap(new Pair[]{
                        new Pair<>(KEY_TITLE, (Supplier) () -> getIntent().getStringExtra(KEY_TITLE)),
                        new Pair<>(KEY_URI, (Supplier) () -> getIntent().getParcelableExtra(KEY_URI)),
                        new Pair<>(KEY_CHECKBOX_HINT, (Supplier) () -> getIntent().getStringExtra(KEY_CHECKBOX_HINT))});
    }

    public void setCancelListener(String cancel, Consumer<Boolean> cancelConsumer) {
        this.cancel = cancel;
        this.cancelConsumer = cancelConsumer;
    }

    public void setSubmitListener(String submit, Consumer<Boolean> submitConsumer) {
        this.submit = submit;
        this.submitConsumer = submitConsumer;
    }
}
