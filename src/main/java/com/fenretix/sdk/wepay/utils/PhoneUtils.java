package com.fenretix.sdk.wepay.utils;

/**
 * Phone number text as the phone input shows it.
 */
public final class PhoneUtils {
    private PhoneUtils() {
    }

    /**
     * Groups a (masked) phone number 3-4-4 with spaces, as FormatNumberByPhoneNumber does, so
     * "138****5678" becomes "138 **** 5678". Null gives an empty string.
     */
    public static String fixMaskPhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        String chars = phone.replace(" ", "");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chars.length(); i++) {
            if (i == 3 || (i > 4 && i % 4 == 3)) {
                builder.append(' ');
            }
            builder.append(chars.charAt(i));
        }
        return builder.toString();
    }
}
