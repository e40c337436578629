package com.fenretix.dns.oio;

import android.content.Context;
import android.util.Log;

import com.fenretix.volley.oio.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The resolver of last resort: answers from the addresses it already holds for a host (those
 * pre-resolved by initByHttps, kept for TTL_MS), else from the platform resolver.
 */
public final class DnsOioResolver implements Dns {
    public static final DnsOioResolver DEFAULT = new DnsOioResolver();
    public static volatile boolean debug = false;
    private static final String TAG = "EHK-VOLLEY-DNS";
    private static final long TTL_MS = 10 * 60 * 1000;

    private final Map<String, List<InetAddress>> mCache = new ConcurrentHashMap<>();
    private final Map<String, Long> mResolvedAt = new ConcurrentHashMap<>();
    private volatile String mAccountId;

    private DnsOioResolver() {
    }

    /**
     * Keeps the account and resolves the given hosts once in the background, so their first
     * requests find the addresses at hand.
     */
    public void initByHttps(Context context, String accountId, String accessKeyId, String accessKeySecret, String[] hosts) {
        mAccountId = accountId;
        if (hosts == null || hosts.length == 0) {
            return;
        }
        Thread thread = new Thread(() -> {
            for (String host : hosts) {
                try {
                    lookup(host);
                } catch (UnknownHostException e) {
                    if (debug) {
                        Log.w(TAG, host + ": " + e.getMessage());
                    }
                }
            }
        }, ":DNS_OIO_PREFETCH");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null || hostname.isEmpty()) {
            throw new UnknownHostException("Empty host name");
        }
        Long at = mResolvedAt.get(hostname);
        List<InetAddress> cached = mCache.get(hostname);
        if (cached != null && at != null && System.currentTimeMillis() - at < TTL_MS) {
            return cached;
        }
        List<InetAddress> addresses = Collections.unmodifiableList(Arrays.asList(InetAddress.getAllByName(hostname)));
        mCache.put(hostname, addresses);
        mResolvedAt.put(hostname, System.currentTimeMillis());
        if (debug) {
            Log.d(TAG, String.format("%s (%s) -> %s", hostname, mAccountId, addresses));
        }
        return addresses;
    }

    @Override
    public void onRewriteUrlException(Exception e) {
        if (debug) {
            Log.w(TAG, "rewrite url failed", e);
        }
    }
}
