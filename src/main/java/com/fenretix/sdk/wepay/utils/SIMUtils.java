package com.fenretix.sdk.wepay.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Carrier names and the main phone number, read only when the phone-state permission is granted.
 */
public final class SIMUtils {
    private SIMUtils() {
    }

    private static boolean canReadPhoneState(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    public static List<String> getProviderNameList(Context context) {
        List<String> names = new ArrayList<>();
        if (!canReadPhoneState(context)) {
            return names;
        }
        SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> infos = manager == null ? null : manager.getActiveSubscriptionInfoList();
        if (infos != null) {
            for (SubscriptionInfo info : infos) {
                names.add(String.valueOf(info.getCarrierName()));
            }
        }
        return names;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMainPhoneNumber(Context context) {
        if (!canReadPhoneState(context)) {
            return "";
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String number = manager == null ? null : manager.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }
}
