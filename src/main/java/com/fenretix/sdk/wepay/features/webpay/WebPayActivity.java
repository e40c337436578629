/*
 * Runs a web payment page inside a WebView set up through a delegate. It loads the saved URL with
 * the wallet id and intercepts navigations to the custom "webox" scheme. An error path segment
 * reports failure. Otherwise a token and business code start WalletPay.evoke, and its result is
 * forwarded before the business controller is disposed. Pages whose path contains "/error/", back
 * presses and taps outside the page also end the flow with a failure, except that back and taps
 * are blocked while an evoke is pending. Permission requests are granted only to the page's own
 * host or the listed domains.
 */
package com.fenretix.sdk.wepay.features.webpay;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.dns.web.DnsWebViewClient;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.WebViewDelegate;
import com.fenretix.sdk.wepay.features.WebViewDelegateImpl;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sdk.wepay.utils.ShadowColor;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Supplier;

import java.util.List;
import java.util.Map;

@WbxMixinActivityDelegate(value = WebViewDelegateImpl.class, append = true)
public class WebPayActivity extends WbxBizDialogBaseAppCompatActivity implements ViewX.OnClickRestrictedListener {
    /**
     * Used both as the intent extra name and as the saved-instance key for the page URL.
     */
    public static final String WEB_PAY_URL = "WEB_PAY_URL";

    public WebView webView;
    @InjectDelegate(WebViewDelegateImpl.class)
    private WebViewDelegate mWebViewDelegate;
    /**
     * Filled from the supplier in saveInstancePool, which reads the intent extra of the same name.
     */
    @SaveInstance(WEB_PAY_URL)
    private String mWebPayUrl;
    /**
     * False only between starting an evoke and receiving its matching result. It is reset to true
     * on every intercepted navigation.
     */
    public boolean backAllowed = true;
    /**
     * Kept so the pending evoke listener can be unregistered on back or on an error page; it is
     * assigned when evoke is called.
     */
    private OnEvokeResultListenerAdapter mEvokeListener;

    /**
     * Can be called repeatedly; the field is cleared after removal.
     */
    private void removeEvokeListener() {
        if (mEvokeListener != null) {
            WalletPay.removeOnEvokeResultListener(mEvokeListener);
            mEvokeListener = null;
        }
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_web_pay;
    }

    @Override
    public void onBackPressed() {
        // The listener is removed first, so a pending evoke result is no longer delivered after
        // the user cancels.
        removeEvokeListener();
        getWbxBizActivityDelegate()
                .onCallback(Status.FAIL, getString(R.string.wbx_sdk_biz_user_canceled_authentication_hint));
        getWbxController().disposeBusinessController();
    }

    @Override
    public void onClickRestricted(View v) {
        // Taps on the WebView's parent act as back, but are ignored while an evoke is in progress.
        if (backAllowed) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place when the base creation runs.
        getWbxInvisibleActivityDelegate().setShadowColorBeginCreated(ShadowColor.P0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        webView = findViewById(R.id.webView);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);

        mWebViewDelegate.setWebView(webView);
        mWebViewDelegate.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (isPermittedOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });

        mWebViewDelegate.setWebViewClient(new DnsWebViewClient(url -> url.getHost().contains(".payhost.example") || url.getHost().contains(".wallethost.example")) {

            @Override
            public void onPageFinished(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Example: a finished URL ending in "/pay/error/timeout" has "/error/" in its
                // path. Loading is hidden, the listener is removed, a FAIL callback asks for a new
                // order, and the controller is disposed.
                if (uri != null && uri.getPath() != null && uri.getPath().contains("/error/")) {
                    ObjectX.safeRun(getWbxFailureHandler(), delegate -> delegate.handlerLoading(false));
                    removeEvokeListener();
                    DebugLogUtils.e("WEBOX", String.format(
                            "%s: %s", getString(R.string.wbx_sdk_failed_order_need_again_order), url), null);
                    getWbxBizActivityDelegate()
                            .onCallback(Status.FAIL, getString(R.string.wbx_sdk_failed_order_need_again_order));
                    getWbxController().disposeBusinessController();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load; safeRun covers a null handler.
                ObjectX.safeRun(handler, SslErrorHandler::cancel);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                backAllowed = true;
                // Returning true consumes the navigation, so the WebView does not load it.
                if (isFinishing() || request == null) return true;

                final Uri url = request.getUrl();
                if (url == null) return true;

                // Only the custom scheme is handled here; any other URL returns false and loads
                // normally.
                if ("webox".equals(url.getScheme())) {
                    final List<String> pathSegments = url.getPathSegments();
                    String response = url.getQueryParameter("message");
                    // The message is taken from the first non-empty parameter, in the order
                    // message, error, cause, errorMessage, and may stay null.
                    if (TextUtils.isEmpty(response)) response = url.getQueryParameter("error");
                    if (TextUtils.isEmpty(response)) response = url.getQueryParameter("cause");
                    if (TextUtils.isEmpty(response)) response = url.getQueryParameter("errorMessage");
                    for (String error : pathSegments) {
                        if ("error".equalsIgnoreCase(error)) {
                            removeEvokeListener();
                            getWbxBizActivityDelegate().onCallback(Status.FAIL, response);
                            getWbxController().disposeBusinessController();
                            return true;
                        }
                    }

                    final String token = url.getQueryParameter("token");
                    final AuthType authType = AuthType.toEnum(url.getQueryParameter("businessCode"));
                    // A missing token or an unknown business code reports FAIL but does not
                    // dispose the controller, so the page stays open.
                    if (TextUtils.isEmpty(token)) {
                        getWbxBizActivityDelegate().onCallback(Status.FAIL, getString(R.string.wbx_sdk_missing_token));
                        return true;
                    }
                    if (authType == null) {
                        getWbxBizActivityDelegate().onCallback(Status.FAIL, getString(R.string.wbx_sdk_missing_evoke_code));
                        return true;
                    }
                    // Back and outside taps are blocked until the matching evoke result arrives.
                    backAllowed = false;
                    // The listener is stored in the field as it is passed in, so
                    // removeEvokeListener can unregister it later.
                    WalletPay.evoke(token, authType, String.valueOf(System.currentTimeMillis()),
                            mEvokeListener = new OnEvokeResultListenerAdapter() {
                                @Override
                                public void onEvokeResult(AuthType type, Status status, String message) {
                                    // Results for other auth types are ignored, and the listener
                                    // stays registered.
                                    if (authType == type) {
                                        ObjectX.safeRun(getWbxFailureHandler(), delegate -> delegate.handlerLoading(false));
                                        backAllowed = true;
                                        // The token is stored as the result object before the
                                        // callback fires.
                                        WbxContext.getInstance().setResultObject(token);
                                        WalletPay.removeOnEvokeResultListener(this);
                                        getWbxBizActivityDelegate().onCallback(status, message);
                                        getWbxController().disposeBusinessController();
                                    }
                                }
                            });
                    return true;
                }
                return false;
            }
        });

        String walletId = getWbxBundle().getEvoke().getWallet().getWalletId();
        // The wallet id from the evoke bundle goes to the delegate's loadUrl in a map under the
        // key "wallet-id".
        mWebViewDelegate.loadUrl(mWebPayUrl, MapX.<String, String>toMap(
                Pair.create("wallet-id", walletId)
        ));
        // Loading is hidden later, by an error page or by the evoke result.
        ObjectX.safeRun(getWbxFailureHandler(), delegate -> delegate.handlerLoading(true));
    }

    /**
     * A null origin or host is refused. The host is lowercased, then matched against the page
     * URL's host ignoring case, and finally checked against the two domain suffixes.
     */
    private boolean isPermittedOrigin(Uri origin) {
        if (origin == null || origin.getHost() == null) return false;
        final String host = origin.getHost().toLowerCase(java.util.Locale.ROOT);
        if (mWebPayUrl != null) {
            final String pageHost = Uri.parse(mWebPayUrl).getHost();
            if (pageHost != null && host.equalsIgnoreCase(pageHost)) return true;
        }
        return host.endsWith(".payhost.example") || host.endsWith(".wallethost.example");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener sits on the WebView's parent, cast to View, and is removed whenever the
        // activity pauses.
        ViewX.setOnClickRestrictedListener(null, (View) webView.getParent());
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, (View) webView.getParent());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loading tip is hidden only when the activity is finishing, not on an ordinary stop.
        if (isFinishing()) {
            LoadingTip.getInstance().hide(this);
        }
    }

    @NonNull
    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        // Supplies the page URL from the intent extra, which fills mWebPayUrl under the same key.
        return MapX.toMap(
                Pair.create(WEB_PAY_URL, () -> getIntent().getStringExtra(WEB_PAY_URL))
        );
    }
}
