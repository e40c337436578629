package com.fenretix.sdk.wepay.features.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller;
import com.fenretix.utils.EhkInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The invisible permission host of the business chain: with the permissions granted, its
 * finish callback gets the host screen, which the caller closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGrantDelegateActivityTest {

    /**
     * As at the app's start: the manifest's installers.
     */
    @Before
    public void install() {
        EhkInstaller.install(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(WbxInstaller.class);
    }


    @Test
    public void grantedPermissionsReachTheFinishCallback() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Activity> finished = new ArrayList<>();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionGrantDelegateActivity.toHere(caller, new ArrayList<>(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION)),
                activity -> {
                    finished.add(activity);
                    activity.finish();
                },
                (activity, denied) -> finished.add(null),
                (activity, neverAsk) -> finished.add(null));

        Intent started = shadowOf(app).getNextStartedActivity();
        PermissionGrantDelegateActivity host = Robolectric.buildActivity(PermissionGrantDelegateActivity.class, started).setup().get();

        assertEquals(Collections.singletonList(host), finished);
        assertTrue(host.isFinishing());
        assertEquals(null, PermissionGrantDelegateActivity.onFinishCallback);
    }
}
