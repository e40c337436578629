package com.fenretix.sdk.wepay.domain.extentions;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 对于钱的一些常用操作
 * <p>
 * AmountX of the common operation amount.
 */
public class AmountX {

    /**
     * Always two decimals; for example 5 is shown as "5.00".
     */
    public static final String AMOUNT_PATTERN = "0.00";
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat(AMOUNT_PATTERN);

    /**
     * 格式化double类型的金额数。
     * <p>
     * Format the double type amount, divided by 100, with two decimals.
     *
     * @param amount 转化前的金额数
     *               Money amount before conversion.
     * @return 转化后的金额数
     * Converted money amount.
     */
    public static String format(double amount) {
        // The double is taken as cents; for example 1234 gives "12.34".
        return format(new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * 格式化double类型的金额数。
     * <p>
     * Same as {@link #format(double)}.
     *
     * @param amount 转化前的金额数
     *               Money amount before conversion.
     * @return 转化后的金额数
     * Converted money amount.
     */
    public static String toAmount(double amount) {
        return format(amount);
    }

    /**
     * 格式化String类型的金额数。
     * <p>
     * Format the String type amount, divided by 100, with two decimals;
     * empty or invalid input gives an empty string.
     *
     * @param amount 转化前的金额数
     *               Money amount before conversion.
     * @return 转化后的金额数
     * Converted money amount.
     */
    public static String format(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        try {
            // The string is taken as cents; for example "12345" gives "123.45". setScale(2)
            // without a rounding mode throws when more than two decimals would be lost, for
            // example with "1.234". The catch then returns "".
            return format(new BigDecimal(amount).setScale(2));
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 格式化String类型的金额数。
     * <p>
     * Like {@link #format(String)}, but empty input gives "0.00".
     *
     * @param amount 转化前的金额数
     *               Money amount before conversion.
     * @return 转化后的金额数
     * Converted money amount.
     */
    public static String toAmount(String amount) {
        if (!TextUtils.isEmpty(amount)) {
            return AmountX.format(amount);
        }
        return "0.00";
    }

    /**
     * Divides by 100 in double arithmetic and formats to two decimals; for example 250 gives
     * "2.50".
     */
    public static String format(final BigDecimal amount) {
        return DECIMAL_FORMAT.format(amount.doubleValue() / 100.0);
    }
}
