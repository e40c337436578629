/*
 * Static helpers for the plugin's replies: null fallbacks, color validation with defaults, and the
 * status map every handler returns to Dart.
 */
package io.flutter.plugins.wbxsdk;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class WbxSdkUtils {
  public static String getValueOrDefaultForColor(String value, String defValue) {
    try {
      // Color.parseColor throws on unparseable text, which is caught here. A parsed value of 0,
      // such as "#00000000", also falls back: "#000000" is kept because its alpha makes it
      // non-zero.
      if (!TextUtils.isEmpty(value) && Color.parseColor(value) != 0) {
        return value;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return defValue;
  }

  @SafeVarargs
  public static Map<String, Object> newCallMap(
      String status, String errorMsg, Pair<String, Object>... pairs) {
    // Status and errorMsg are inserted first, so pairs with either key overwrite them; among
    // duplicate pair keys, the last one wins.
    Map<String, Object> map = new HashMap<>();
    map.put("status", status);
    map.put("errorMsg", errorMsg);
    // Guards against an explicit null array; calls with no pairs get an empty array.
    if (pairs != null) {
      for (Pair<String, Object> pair : pairs) {
        map.put(pair.first, pair.second);
      }
    }
    return map;
  }

  public static <T> T optional(T t, T def) {
    return t == null ? def : t;
  }
}
