/*
 * Static string helpers for attaching one span to a range of a SpannableStringBuilder,
 * substituting defaults for null, testing for "YES", grouping characters in blocks of four,
 * joining parts while skipping empty ones, and picking a fallback message for an empty network
 * result. The helpers do not share state. Each overload fills in defaults and then calls its
 * fullest variant. The span helpers return the builder they were given so calls can be chained.
 */
package com.fenretix.utils.extentions;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.fenretix.utils.function.Supplier;

public class StringX {

	public static SpannableStringBuilder buildSpan(SpannableStringBuilder builder, Object what, int flags) {
		// The default range covers the whole text as it is at call time, so on an empty builder
		// both start and end are 0.
		return buildSpan(builder, what, flags, 0, builder.length());
	}

	public static SpannableStringBuilder buildSpan(SpannableStringBuilder builder, Object what, int flags, int start) {
		return buildSpan(builder, what, flags, start, builder.length());
	}

	public static SpannableStringBuilder buildSpan(SpannableStringBuilder builder, Object what) {
		return buildSpan(builder, what, Spanned.SPAN_INCLUSIVE_EXCLUSIVE, 0, builder.length());
	}

	public static SpannableStringBuilder buildSpan(SpannableStringBuilder builder, Object what, int flags, int start, int end) {
		builder.setSpan(what, start, end, flags);
		return builder;
	}

	public static String empty() {
		return "";
	}

	public static String or(String param, String or) {
		return param == null ? or : param;
	}

	public static String orEmpty(String param) {
		return param == null ? empty() : param;
	}

	public static String orEmpty(CharSequence param) {
		return param != null ? param.toString() : empty();
	}

	public static Boolean yesOrNoToBool(String param) {
		// Only "YES" in any letter case gives true, so null, "" and "Y" all give false.
		return !TextUtils.isEmpty(param) && "YES".equalsIgnoreCase(param);
	}

	public static String formatNumberByFourDigits(String str) {
		// Existing spaces are removed first, so grouped input is regrouped: "1234 5678 9" becomes
		// "123456789" and then "1234 5678 9" again. Only the space character is removed; tabs are
		// kept.
		String replace = str.replaceAll("[ ]", "");
		char[] chars = replace.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chars.length; i++) {
			// A space goes before each index that is a multiple of 4 except index 0, so the output
			// never starts with a space.
			if (i > 0 && i % 4 == 0) {
				sb.append(" ");
			}
			sb.append(chars[i]);
		}
		return sb.toString();
	}

	public static StringBuilder plus(CharSequence val, CharSequence... vals) {
		StringBuilder builder = new StringBuilder(val);
		if (vals != null) {
			for (CharSequence param : vals) {
				// Null and empty entries are skipped, so they add nothing to the result.
				if (!TextUtils.isEmpty(param)) {
					builder.append(param);
				}
			}
		}
		return builder;
	}

	/**
	 * 处理返回数据为空的情况
	 */
	public static String causeOnNetBean(String param, Supplier<Boolean> isNetConnected) {
		return causeOnNetBean(param, "请稍后尝试 -_-!!!", isNetConnected);
	}

	/**
	 * 处理返回数据为空的情况
	 */
	public static String causeOnNetBean(String param, String msg, Supplier<Boolean> isNetConnected) {
		String value;
		// An empty or null param gives "" when connected and msg when not. isNetConnected is
		// called only in that case, and a non-empty param is returned unchanged.
		if (TextUtils.isEmpty(param)) {
			value = isNetConnected.get() ? empty() : msg;
		} else {
			value = param;
		}
		return value;
	}

}
