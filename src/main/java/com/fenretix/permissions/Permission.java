package com.fenretix.permissions;

import androidx.annotation.NonNull;

import com.fenretix.utils.property.Getter;

import java.io.Serializable;
import java.util.Objects;

/**
 * A platform permission name, such as {@code android.permission.CAMERA}.
 */
public class Permission implements Serializable, Getter<String> {

  private final String value;

  public Permission(@NonNull String value) {
    this.value = value;
  }

  /**
   * The group read from the platform by PermissionInstaller, else the built-in table of
   * PermissionUtils; null when neither knows the permission.
   */
  public PermissionGroup toPermissionGroup() {
    PermissionGroup group = PermissionInstaller.getPermissionMap().get(this);
    if (group != null) return group;
    String defaultGroup = PermissionUtils.getPermissionGroup().get(value);
    return defaultGroup == null ? null : new PermissionGroup(defaultGroup);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Permission)) return false;
    return Objects.equals(value, ((Permission) o).value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value);
  }

  @Override
  public String get() {
    return value;
  }

  @NonNull
  @Override
  public String toString() {
    return value;
  }
}
