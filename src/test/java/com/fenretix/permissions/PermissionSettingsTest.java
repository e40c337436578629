package com.fenretix.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenretix.utils.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionSettingsTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void startInstaller() {
    // what the system does at start for the manifest's provider
    Robolectric.setupContentProvider(PermissionInstaller.class);
  }

  @Test
  public void checkPermissionFollowsGrantsAndFineLocationCoversCoarse() {
    assertSame(app, PermissionInstaller.getApp());
    assertFalse(PermissionSettings.INSTANCE.checkPermission(app, Collections.singletonList(Manifest.permission.CAMERA)));
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    assertTrue(PermissionSettings.INSTANCE.checkPermission(app, Collections.singletonList(Manifest.permission.CAMERA)));

    List<String> location = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    assertTrue(PermissionSettings.INSTANCE.checkPermission(app, location));
    assertTrue(PermissionSettings.INSTANCE.checkPermission(app, new ArrayList<>()));
  }

  /** Runs requestPermission from a host screen and answers the request screen's system dialog. */
  private void request(String permission, int result, Runnable success, Consumer<List<PermissionGroup>> denied,
                       Consumer<List<PermissionGroup>> neverAsk) {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    PermissionSettings.INSTANCE.requestPermission(host, permission, success::run, denied, neverAsk);
    answer(host, permission, result);
  }

  private void answer(Activity host, String permission, int result) {
    Intent started = shadowOf(host).getNextStartedActivity();
    assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
    ActivityController<PermissionRequestActivity> screen = Robolectric.buildActivity(PermissionRequestActivity.class, started).setup();
    ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
    assertEquals(Collections.singletonList(permission), Arrays.asList(asked.requestedPermissions));
    shadowOf(screen.get()).getNextStartedActivity(); // the system's permission dialog
    if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(permission);
    screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    assertTrue(screen.get().isFinishing());
  }

  @Test
  public void requestPermissionCallsBackSuccessDeniedOrNeverAskAgain() {
    List<Object> calls = new ArrayList<>();
    request(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED, () -> calls.add("success"),
        groups -> calls.add("denied"), groups -> calls.add("never"));
    assertEquals(Collections.singletonList("success"), calls);

    // denied while the system would still ask again
    calls.clear();
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
    request(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_DENIED, () -> calls.add("success"),
        groups -> calls.add(Arrays.asList("denied", groups)), groups -> calls.add(Arrays.asList("never", groups)));
    assertEquals(Collections.singletonList(Arrays.asList("denied", Collections.singletonList(new PermissionGroup(Manifest.permission_group.CONTACTS)))), calls);
    assertTrue(PermissionSettings.INSTANCE.isUserRefusePermission(app, Manifest.permission.READ_CONTACTS));

    // denied for good
    calls.clear();
    request(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED, () -> calls.add("success"),
        groups -> calls.add(Arrays.asList("denied", groups)), groups -> calls.add(Arrays.asList("never", groups)));
    assertEquals(Collections.singletonList(Arrays.asList("never", Collections.singletonList(new PermissionGroup(Manifest.permission_group.MICROPHONE)))), calls);
  }

  @Test
  public void interruptedRequestCallsBackDeniedAndRecordsNoRefusal() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    List<Object> calls = new ArrayList<>();
    PermissionSettings.INSTANCE.requestPermission(host, Manifest.permission.CAMERA, () -> calls.add("success"),
        groups -> calls.add(Arrays.asList("denied", groups)), groups -> calls.add("never"));
    Intent started = shadowOf(host).getNextStartedActivity();
    PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, started).setup().get();
    // the system interrupts its dialog and answers with empty arrays
    screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, new String[0], new int[0]);
    assertTrue(screen.isFinishing());
    assertEquals(Collections.singletonList(Arrays.asList("denied", Collections.singletonList(new PermissionGroup(Manifest.permission_group.CAMERA)))), calls);
    assertFalse(PermissionSettings.INSTANCE.isUserRefusePermission(app, Manifest.permission.CAMERA));
  }

  @Test
  public void checkPermissionExplainsARefusalAndLeadsToSettingsWhenRefusedForGood() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
    PermissionSettings.INSTANCE.checkPermission(host, Manifest.permission.CAMERA, () -> { });
    answer(host, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
    AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(shadowOf(denied).getMessage().toString().startsWith(app.getString(R.string.ehk_permissions_txt_camera)));
    denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
    PermissionSettings.INSTANCE.checkPermission(host, Manifest.permission.CAMERA, () -> { });
    answer(host, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
    AlertDialog goGrant = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(app.getString(R.string.ehk_permissions_txt_go_grant_permissions), shadowOf(goGrant).getTitle().toString());
    goGrant.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
  }

  @Test
  public void grantedPermissionsSkipTheRequestScreen() {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    boolean[] success = {false};
    PermissionSettings.INSTANCE.checkPermission(host, Manifest.permission.CAMERA, () -> success[0] = true);
    assertTrue(success[0]);
    assertEquals(null, shadowOf(host).getNextStartedActivity());
  }

  @Test
  public void hintMessageNumbersOnlyTheGroupsWritten() {
    List<PermissionGroup> groups = Arrays.asList(new PermissionGroup("a"), new PermissionGroup("b"), new PermissionGroup("c"));
    CharSequence message = PermissionSettings.INSTANCE.toHintMessage(groups, group -> "b".equals(group.get()) ? "" : "need " + group.get());
    assertEquals("1. need a\n2. need c", message.toString());
    assertEquals("need a", PermissionSettings.INSTANCE.toHintMessage(groups.subList(0, 1), group -> "need " + group.get()).toString());
  }
}
