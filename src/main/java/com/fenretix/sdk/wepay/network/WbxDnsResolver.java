/*
 * Resolves host names with dnsjava classes loaded by reflection, querying the configured servers.
 * It falls back to DnsOioResolver.DEFAULT whenever that path fails, finds nothing or is switched
 * off. The switch is shared static state: each URL-rewrite exception calls runSwitchResolver,
 * which counts failures in a 15-minute window and turns the dnsjava path off after two. One static
 * dnsjava Cache is shared by all instances.
 */
package com.fenretix.sdk.wepay.network;

import androidx.annotation.NonNull;

import com.fenretix.dns.oio.DnsOioResolver;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.utils.extentions.ClassX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.volley.oio.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class WbxDnsResolver implements Dns {

    /**
     * The system property "wbx.dns.servers" (comma separated) replaces the public servers, e.g. with
     * 127.0.0.1 for a run on this machine.
     */
    public static final WbxDnsResolver DEFAULT = new WbxDnsResolver(System.getProperty("wbx.dns.servers") != null
            ? System.getProperty("wbx.dns.servers").split(",")
            : new String[]{
            "223.5.5.5",
            "223.6.6.6",
            "119.29.29.29",
            "182.254.116.116"
    });
    public final String[] servers;

    /**
     * Created on the first lookup. If creation fails it stays null, and a later lookup tries
     * again.
     */
    public static transient Object dnsCache;
    public static volatile boolean switchResolverActive = false;
    public static volatile long lastFailureTime = 0;
    public static volatile long failureCount = 0;

    public WbxDnsResolver(@NonNull String[] servers) {
        this.servers = servers;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (!switchResolverActive) {
            if (dnsCache == null) {
                try {
                    dnsCache = ClassX.newInstance("org.xbill.DNS.Cache");
                } catch (Exception e) {
                    DebugLogUtils.w("WBX-DNS", e + e.getMessage(), null);
                }
            }
            try {
                // Throws when java.time is absent from the runtime, and the catch then sends this
                // lookup to the fallback resolver.
                Class.forName("java.time.Duration");
                // Lookup(name, type = 1 (A), dclass = 1 (IN))
                Object lookup = ClassX.newInstance("org.xbill.DNS.Lookup",
                        new Class[]{String.class, int.class, int.class},
                        new Object[]{hostname, 1, 1});
                Object resolver = ClassX.newInstance("org.xbill.DNS.ExtendedResolver", new Class[]{String[].class},
                        new Object[]{servers});
                ClassX.method(lookup, "setResolver", new Class<?>[]{Class.forName("org.xbill.DNS.Resolver")}, new Object[]{resolver});
                ClassX.method(lookup, "setCache", new Class<?>[]{Class.forName("org.xbill.DNS.Cache")}, new Object[]{dnsCache});
                Object[] answerArr = (Object[]) ClassX.method(lookup, "run");
                Integer result = (Integer) ClassX.method(lookup, "getResult");
                // A getResult of 0 is dnsjava's success code. A failure, a null answer array, or
                // answers with no address all fall through to the fallback.
                if (result != null && result.equals(0) && answerArr != null) {
                    List<InetAddress> inetAddresses = ListX.mapNotNull(Arrays.asList(answerArr), i -> {
                        try {
                            return (InetAddress) ClassX.method(i, "getAddress");
                        } catch (Exception e) {
                            DebugLogUtils.w("DNS", e + e.getMessage(), null);
                        }
                        return null;
                    });
                    if (!inetAddresses.isEmpty()) {
                        DebugLogUtils.d("WBX-DNS", String.format(Locale.CHINA, "The address resolved list: %s", inetAddresses), null);
                        return inetAddresses;
                    }
                }
            } catch (Exception e) {
                DebugLogUtils.w("WBX-DNS", e + e.getMessage(), null);
            }
        }
        // Reached when the switch is on, on any reflection or lookup exception, or when no address
        // was found.
        return DnsOioResolver.DEFAULT.lookup(hostname);
    }

    @Override
    public void onRewriteUrlException(Exception e) {
        runSwitchResolver();
    }

    public static void runSwitchResolver() {
        synchronized (WbxDnsResolver.class) {
            // The first failure has lastFailureTime 0 and counts as 1. Failures at minutes 0 and 5
            // make the count 2 and switch dnsjava off. A failure 20 minutes later resets the count
            // to 0 and turns dnsjava back on.
            if (lastFailureTime > 0 && System.currentTimeMillis() - lastFailureTime >= 15 * 60 * 1000) {
                failureCount = 0;
            } else {
                failureCount += 1;
            }
            // The switch changes only here, so it is reconsidered only when another failure is
            // reported.
            switchResolverActive = failureCount >= 2;
            lastFailureTime = System.currentTimeMillis();
        }
        DebugLogUtils.d("WBX-DNS",
                String.format(Locale.CHINA, "Current network failure number times = %d", failureCount), null);
    }
}
