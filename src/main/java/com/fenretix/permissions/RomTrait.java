package com.fenretix.permissions;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the vendor ROMs whose permission checks need special handling.
 */
public final class RomTrait {

  private RomTrait() {
  }

  public static boolean isMiui() {
    return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
  }

  public static boolean isOppo() {
    return is("oppo");
  }

  public static boolean isVivo() {
    return is("vivo");
  }

  public static boolean isOnePlus() {
    return is("oneplus");
  }

  private static boolean is(String name) {
    return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
  }

  private static String getProp(String name) {
    try {
      Method get = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
      return (String) get.invoke(null, name);
    } catch (Exception e) {
      return null;
    }
  }
}
