package com.fenretix.permissions;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import com.fenretix.utils.ContentProviderInstaller;

/**
 * Declared as a ContentProvider so that onCreate runs at application start: it keeps the
 * application and reads the platform's permission groups (on Android 12 and later they arrive
 * later, on worker threads, hence the concurrent maps).
 */
public class PermissionInstaller extends ContentProviderInstaller {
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
}
