package com.fenretix.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Invisible screen that asks the system for the permissions, records the refused ones and calls
 * back success, denied (with the refused groups) or never-ask-again (with the groups the system
 * will no longer ask for).
 */
public class PermissionRequestActivity extends Activity {

  private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
  private static final String KEY_CALLBACKS = "KEY_CALLBACKS";
  private static final int REQUEST_CODE = 0x50;

  private static final SparseArray<Callbacks> CALLBACKS = new SparseArray<>();
  private static int sNextId;

  private static final class Callbacks {
    final Blocker success;
    final Consumer<List<PermissionGroup>> denied;
    final Consumer<List<PermissionGroup>> neverAskAgain;

    Callbacks(Blocker success, Consumer<List<PermissionGroup>> denied, Consumer<List<PermissionGroup>> neverAskAgain) {
      this.success = success;
      this.denied = denied;
      this.neverAskAgain = neverAskAgain;
    }
  }

  public static void goRequestPermission(@NonNull Activity activity,
                                         @NonNull Collection<String> permissions,
                                         Blocker success,
                                         Consumer<List<PermissionGroup>> denied,
                                         Consumer<List<PermissionGroup>> neverAskAgain) {
    int id;
    synchronized (CALLBACKS) {
      id = ++sNextId;
      CALLBACKS.put(id, new Callbacks(success, denied, neverAskAgain));
    }
    activity.startActivity(new Intent(activity, PermissionRequestActivity.class)
        .putStringArrayListExtra(KEY_PERMISSIONS, new ArrayList<>(permissions))
        .putExtra(KEY_CALLBACKS, id));
    activity.overridePendingTransition(0, 0);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A recreated screen keeps waiting for the answer to the request already made.
    if (savedInstanceState != null) return;
    ArrayList<String> permissions = getIntent().getStringArrayListExtra(KEY_PERMISSIONS);
    if (permissions == null || permissions.isEmpty()) {
      onResult(new String[0], new int[0], false);
      return;
    }
    ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode != REQUEST_CODE) return;
    // An interrupted request returns no answer, so the current state of each requested permission is
    // used; one not held counts as denied, and no refusal is stored.
    boolean interrupted = permissions.length == 0;
    if (interrupted) {
      ArrayList<String> requested = getIntent().getStringArrayListExtra(KEY_PERMISSIONS);
      if (requested != null) {
        permissions = requested.toArray(new String[0]);
        grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
          grantResults[i] = ActivityCompat.checkSelfPermission(this, permissions[i]);
        }
      }
    }
    onResult(permissions, grantResults, interrupted);
  }

  private void onResult(String[] permissions, int[] grantResults, boolean interrupted) {
    PermissionSettings settings = PermissionSettings.INSTANCE;
    List<String> granted = new ArrayList<>();
    List<String> refused = new ArrayList<>();
    List<PermissionGroup> deniedGroups = new ArrayList<>();
    List<PermissionGroup> neverAskGroups = new ArrayList<>();
    for (int i = 0; i < permissions.length; i++) {
      if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
        granted.add(permissions[i]);
        continue;
      }
      refused.add(permissions[i]);
      PermissionGroup group = new Permission(permissions[i]).toPermissionGroup();
      if (group == null) group = PermissionGroup.UNDEFINED;
      // The system no longer shows its dialog once the rationale is not to be shown after a refusal.
      List<PermissionGroup> target = interrupted || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]) ? deniedGroups : neverAskGroups;
      if (!target.contains(group)) target.add(group);
    }
    settings.removeUserRefusePermissions(this, granted);
    if (!interrupted) settings.saveUserRefusePermissions(this, refused);
    // The MIUI SMS case applies until the request screen has been passed once with RECEIVE_SMS granted.
    if (granted.contains(android.Manifest.permission.RECEIVE_SMS)) {
      settings.putMiuiSmsPermissionMark(this);
    }

    Callbacks callbacks;
    synchronized (CALLBACKS) {
      int id = getIntent().getIntExtra(KEY_CALLBACKS, 0);
      callbacks = CALLBACKS.get(id);
      CALLBACKS.remove(id);
    }
    finish();
    overridePendingTransition(0, 0);
    if (callbacks == null) return;
    if (!neverAskGroups.isEmpty()) {
      ObjectX.safeRun(callbacks.neverAskAgain, it -> it.accept(neverAskGroups));
    } else if (!deniedGroups.isEmpty()) {
      ObjectX.safeRun(callbacks.denied, it -> it.accept(deniedGroups));
    } else {
      ObjectX.safeRun(callbacks.success, Blocker::block);
    }
  }
}
