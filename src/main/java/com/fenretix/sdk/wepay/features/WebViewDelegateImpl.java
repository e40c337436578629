/*
 * Holds and configures the activity's WebView as a lifecycle delegate. setWebView applies the
 * settings once. The client setters and both loadUrl methods do nothing until a view has been set.
 * After the activity is destroyed the reference is cleared, so later calls do nothing as well.
 */
package com.fenretix.sdk.wepay.features;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;

import java.util.Locale;
import java.util.Map;

public class WebViewDelegateImpl extends WbxActivityLifecycleDelegateAdapter
        implements WebViewDelegate {

    public WebView webView;

    public void setWebView(WebView webView) {
        // A null view leaves any earlier view and its settings in place.
        if (webView == null) return;
        this.webView = webView;
        this.webView.requestFocus();
        WebSettings settings = this.webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setLoadWithOverviewMode(true);
        // Appends the SDK marker and version: the agent becomes the default string, a space,
        // WEBOX/ and the KeyStorage version.
        settings.setUserAgentString(String.format(Locale.CHINA, "%s WEBOX/%s", settings.getUserAgentString(), KeyStorage.getInstance().getVersion()));
        // Always fetches from the network. With MIXED_CONTENT_NEVER_ALLOW below, a secure page
        // loads no insecure sub-resources.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportMultipleWindows(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        settings.setBlockNetworkImage(false);
    }

    public void setWebViewClient(WebViewClient client) {
        if (null != webView) webView.setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        if (null != webView) webView.setWebChromeClient(client);
    }

    public void loadUrl(String url) {
        if (null != webView) {
            WebSettings settings = webView.getSettings();
            settings.setAllowFileAccess(false);
            settings.setJavaScriptEnabled(!url.startsWith("file://"));
            webView.loadUrl(url);
        }
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (null != webView) {
            WebSettings settings = webView.getSettings();
            settings.setAllowFileAccess(false);
            settings.setJavaScriptEnabled(!url.startsWith("file://"));
            webView.loadUrl(url, additionalHttpHeaders);
        }
    }

    @Override public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override public void onActivityDestroyed(@NonNull Activity activity) {
        // Dropping the view makes later setter and load calls no-ops.
        webView = null;
    }
}
