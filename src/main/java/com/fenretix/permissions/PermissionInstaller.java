package com.fenretix.permissions;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Declared as a ContentProvider so that onCreate runs at application start: it keeps the
 * application and reads the platform's permission groups (on Android 12 and later they arrive
 * later, on worker threads, hence the concurrent maps).
 */
public class PermissionInstaller extends ContentProvider {
  private static Application app;
  private static final Map<PermissionGroup, List<Permission>> PERMISSION_GROUP_MAP = new ConcurrentHashMap<>();
  private static final Map<Permission, PermissionGroup> PERMISSION_MAP = new ConcurrentHashMap<>();

  public static Application getApp() {
    return app;
  }

  public static Map<PermissionGroup, List<Permission>> getPermissionGroupMap() {
    return PERMISSION_GROUP_MAP;
  }

  public static Map<Permission, PermissionGroup> getPermissionMap() {
    return PERMISSION_MAP;
  }

  public static void install(@NonNull Application application) {
    app = application;
    PermissionUtils.setGroupOfPlatformPermission(PERMISSION_GROUP_MAP);
    PermissionUtils.setPlatformPermissionsForGroup(PERMISSION_MAP);
  }

  @Override
  public boolean onCreate() {
    install((Application) getContext().getApplicationContext());
    return true;
  }

  @Nullable
  @Override
  public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
    return null;
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
    return null;
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }
}
