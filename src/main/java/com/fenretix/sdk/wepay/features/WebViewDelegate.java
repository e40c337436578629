package com.fenretix.sdk.wepay.features;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegate;

import java.util.Map;

/**
 * Sets up a screen's web view and loads pages into it.
 */
public interface WebViewDelegate extends WbxActivityLifecycleDelegate {
    void setWebView(WebView webView);

    void setWebViewClient(WebViewClient client);

    void setWebChromeClient(WebChromeClient client);

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);
}
