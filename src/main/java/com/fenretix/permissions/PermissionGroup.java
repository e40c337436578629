/*
 * Wraps a permission-group name so it can be compared, hashed, sorted and passed through a Parcel
 * or Java serialization by value. Equality, hash and ordering all use the wrapped string alone.
 */
package com.fenretix.permissions;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.property.Getter;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 权限分组
 */
public class PermissionGroup implements Serializable, Parcelable, Getter<String>, Comparable<PermissionGroup> {

  public final static String PERMISSION_GROUP_UNDEFINED = "android.permission-group.UNDEFINED";
  /**
   * Shared sentinel for an unknown group; it equals any other instance built from the same string.
   */
  public final static PermissionGroup UNDEFINED = new PermissionGroup(PERMISSION_GROUP_UNDEFINED);

  private final String value;

  public PermissionGroup(@NonNull String value) {
    this.value = value;
  }

  public PermissionGroup(Parcel in) {
    this.value = in.readString();
  }

  public static final Creator<PermissionGroup> CREATOR = new Creator<PermissionGroup>() {
    @Override
    public PermissionGroup createFromParcel(Parcel in) {
      return new PermissionGroup(in);
    }

    @Override
    public PermissionGroup[] newArray(int size) {
      return new PermissionGroup[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof PermissionGroup)) {
      return false;
    }


    PermissionGroup that = (PermissionGroup) o;

    // Objects.equals also handles a null value, such as one read from a Parcel.
    return Objects.equals(value, that.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value);
  }

  public List<String> toPermissionList() {
    // The lookup key is rebuilt from value, so the map match relies on equals and hashCode above;
    // each Permission found is turned into its name.
    return ListX.map(PermissionInstaller.getPermissionGroupMap().get(new PermissionGroup(value)), Permission::get);
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    dest.writeString(value);
  }


  @Override
  public int compareTo(PermissionGroup o) {
    // Orders by the group string, so CALENDAR sorts before CAMERA because 'L' comes before 'M'.
    return get().compareTo(o.get());
  }

  @Override
  public String get() {
    return value;
  }

}
