/*
 * Volley URL rewriter that swaps a URL's host for an address from a supplied Dns, so the
 * connection goes straight to that address. Lookups are kept per host in a static cache shared by
 * all instances. A host's entry is refreshed when the shared timer passes the lookup interval, or
 * when the host has no entry yet. Any failure is reported to the Dns and the URL is returned
 * unchanged.
 */
package com.fenretix.volley.oio;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.toolbox.HurlStack;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义Dns处理
 * Url重写
 */
final class UrlRewriterImpl implements HurlStack.UrlRewriter {

    private static final long MAX_LOOKUP_TIME = 60000;// 最小查询间隔时间
    private static final Map<String, List<InetAddress>> CACHE = new ConcurrentHashMap<>();// 缓存集合
    /**
     * One timestamp covers all hosts and instances, so a lookup for any host restarts the interval
     * for all of them.
     */
    private static volatile long sLastLookupTimer;

    private final Dns dns;
    private final long lookupTime;

    public UrlRewriterImpl(Dns dns, long lookupTime) {
        this.dns = dns;
        // The interval is never below 60000 ms; passing 30000 gives 60000.
        this.lookupTime = Math.max(lookupTime, MAX_LOOKUP_TIME);
    }

    @Nullable
    @Override
    public String rewriteUrl(String originalUrl) {
        // Without a Dns, no rewriting happens.
        if (dns == null) {
            return originalUrl;
        }
        try {
            final Uri uri = Uri.parse(originalUrl);
            // A URL with no host gives a null key, which ConcurrentHashMap rejects with an
            // exception; the catch then reports it and the original URL is returned.
            List<InetAddress> inetAddressList = CACHE.get(uri.getHost());
            if ((System.currentTimeMillis() - sLastLookupTimer) > lookupTime || inetAddressList == null || inetAddressList.isEmpty()) {
                sLastLookupTimer = System.currentTimeMillis();
                inetAddressList = dns.lookup(uri.getHost());
                CACHE.put(uri.getHost(), inetAddressList);// 更新缓存
                String.format("%s --UPDATE--> %s", uri.getHost(), inetAddressList);
            }
            if (inetAddressList != null && !inetAddressList.isEmpty()) {
                // The first non-null address with non-empty text wins, and IPv6 addresses are
                // wrapped in brackets as URLs require.
                for (InetAddress address : inetAddressList) {
                    if (address == null) {
                        continue;
                    }
                    final String hostAddress = address.getHostAddress();
                    if (TextUtils.isEmpty(hostAddress)) {
                        continue;
                    }
                    if (address instanceof Inet4Address) {
                        // Only the first occurrence of the host text is replaced. The result is
                        // then parsed as a URL, and a MalformedURLException lands in the catch.
                        return new URL(originalUrl.replaceFirst(Pattern.quote(uri.getHost()), Matcher.quoteReplacement(hostAddress))).toString();
                    } else if (address instanceof Inet6Address) {// 判断是否IPV6
                        return new URL(originalUrl.replaceFirst(Pattern.quote(uri.getHost()), Matcher.quoteReplacement(String.format("[%s]", hostAddress)))).toString();
                    }
                }
            }
        } catch (Exception e) {
            dns.onRewriteUrlException(e);
        }
        return originalUrl;
    }
}
