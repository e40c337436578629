package com.fenretix.dns.web;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenretix.dns.oio.DnsOioResolver;
import com.fenretix.utils.function.Function;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Loads the GET requests of the hosts the filter accepts through DnsOioResolver's address, with
 * the original host kept in the Host header and in certificate checks; other requests load as
 * usual.
 */
public class DnsWebViewClient extends WebViewClient {
    private final Function<Uri, Boolean> mHostFilter;

    public DnsWebViewClient(Function<Uri, Boolean> hostFilter) {
        mHostFilter = hostFilter;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (!"GET".equalsIgnoreCase(request.getMethod()) || uri == null || uri.getHost() == null
                || !Boolean.TRUE.equals(mHostFilter.apply(uri))) {
            return super.shouldInterceptRequest(view, request);
        }
        try {
            final String host = uri.getHost();
            List<InetAddress> addresses = DnsOioResolver.DEFAULT.lookup(host);
            if (addresses.isEmpty()) {
                return super.shouldInterceptRequest(view, request);
            }
            String ip = addresses.get(0).getHostAddress();
            if (ip.contains(":")) {
                ip = "[" + ip + "]";
            }
            URL url = new URL(uri.toString().replaceFirst(host, ip));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier((name, session) ->
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session));
            }
            for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestProperty("Host", host);
            String contentType = connection.getContentType();
            String mime = contentType != null ? contentType.split(";")[0].trim() : "text/html";
            String encoding = "utf-8";
            if (contentType != null && contentType.contains("charset=")) {
                encoding = contentType.substring(contentType.indexOf("charset=") + 8).trim();
            }
            return new WebResourceResponse(mime, encoding, connection.getInputStream());
        } catch (Exception e) {
            DnsOioResolver.DEFAULT.onRewriteUrlException(e);
            return super.shouldInterceptRequest(view, request);
        }
    }
}
