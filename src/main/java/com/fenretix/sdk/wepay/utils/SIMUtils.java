package com.fenretix.sdk.wepay.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The SIM cards of the device, as far as the granted permissions let them be read.
 */
public final class SIMUtils {

    private SIMUtils() {
    }

    /**
     * The operator of each active SIM; without the phone-state permission, the default SIM's.
     */
    public static List<String> getProviderNameList(Context context) {
        List<String> names = new ArrayList<>();
        try {
            if (granted(context, Manifest.permission.READ_PHONE_STATE)) {
                SubscriptionManager subscriptions = context.getSystemService(SubscriptionManager.class);
                List<SubscriptionInfo> infos = subscriptions != null ? subscriptions.getActiveSubscriptionInfoList() : null;
                if (infos != null) {
                    for (SubscriptionInfo info : infos) {
                        names.add(String.valueOf(info.getCarrierName()));
                    }
                }
            }
            if (names.isEmpty()) {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony != null && !TextUtils.isEmpty(telephony.getSimOperatorName())) {
                    names.add(telephony.getSimOperatorName());
                }
            }
        } catch (SecurityException e) {
            PLogUtil.w("No SIM operators: " + e);
        }
        return names;
    }

    /**
     * The default SIM's phone number, "" when it can't be read.
     */
    public static String getMainPhoneNumber(Context context) {
        try {
            if (granted(context, Manifest.permission.READ_PHONE_NUMBERS) || granted(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String number = telephony != null ? telephony.getLine1Number() : null;
                return number != null ? number : "";
            }
        } catch (SecurityException e) {
            PLogUtil.w("No phone number: " + e);
        }
        return "";
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
