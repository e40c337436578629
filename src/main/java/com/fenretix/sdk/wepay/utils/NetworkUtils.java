package com.fenretix.sdk.wepay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the device's current network is, for the network failure reports.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * "WIFI", "MOBILE(operator)", another network type name, or "NONE" when offline.
     */
    public static String getNetworkProviderName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return "MOBILE(" + (telephony != null ? telephony.getNetworkOperatorName() : "") + ")";
        }
        return info.getTypeName();
    }

    /**
     * The device's first IPv4 address that is not a loopback one, "" when there is none.
     */
    public static String getClientIp(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            PLogUtil.w("No client ip: " + e);
        }
        return "";
    }
}
