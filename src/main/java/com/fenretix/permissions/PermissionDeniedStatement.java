package com.fenretix.permissions;

import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;

/**
 * Supplies the rich-text hints shown after a permission group is denied once or for good.
 */
public interface PermissionDeniedStatement {

  /**
   * 拒绝后的权限提示语
   *
   * @param group 权限组
   * @return 提示文案
   */
  SpannableStringBuilder getDeniedHint(@NonNull PermissionGroup group);

  /**
   * 权限永远拒绝后的提示语
   *
   * @param group 权限组
   * @return 提示文案
   */
  SpannableStringBuilder getNeverHint(@NonNull PermissionGroup group);

}
