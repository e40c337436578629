package com.fenretix.sdk.wepay.utils;

import java.util.regex.Pattern;

/**
 * Character checks of the input filters: the typed text may also hold the spaces they insert.
 */
public final class RegularUtils {
    private static final Pattern DIGITAL_WITH_SPACES = Pattern.compile("^[0-9 ]*$");
    private static final Pattern CHINA_ID_NUMBER_WITH_SPACES = Pattern.compile("^[0-9Xx ]*$");
    private static final Pattern DIGITAL_WITH_MASK_WITH_SPACES = Pattern.compile("^[0-9* ]*$");

    private RegularUtils() {
    }

    public static boolean matchDigitalWithSpaces(String text) {
        return DIGITAL_WITH_SPACES.matcher(text).matches();
    }

    public static boolean matchChinaIdNumberWithSpaces(String text) {
        return CHINA_ID_NUMBER_WITH_SPACES.matcher(text).matches();
    }

    public static boolean matchDigitalWithMaskWithSpaces(String text) {
        return DIGITAL_WITH_MASK_WITH_SPACES.matcher(text).matches();
    }
}
