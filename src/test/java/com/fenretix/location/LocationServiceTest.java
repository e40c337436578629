package com.fenretix.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final LocationCallbacks callbacks = new LocationCallbacks() {
        @Override
        public void onLocationChanged(@NonNull GpsType type, @NonNull Location location) {
            events.add(type + " " + location.getProvider());
        }

        @Override
        public void onLocationNoAvailableProvider(String provider) {
            events.add("no provider");
        }

        @Override
        public void onLocationNonGrantedPermission() {
            events.add("no permission");
        }

        @Override
        public void onLocationUnknown(String provider) {
            events.add("unknown");
        }
    };

    @Test
    public void connectionDeliversFixesAndKeysThemByTypeAndProvider() {
        ServiceController<LocationServiceImpl> service = Robolectric.buildService(LocationServiceImpl.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationServiceImpl.class), service.get().onBind(new Intent()));
        LocationServiceConnection connection = new LocationServiceConnection(callbacks);
        assertFalse(connection.isServiceEnable());
        assertTrue(connection.getLastKnownLocationMap().isEmpty());

        // without a location permission the request is answered at once
        connection.bind(app, () -> connection.requestLocationUpdates(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connection.isServiceEnable());
        assertEquals(List.of("no permission"), events);

        events.clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        connection.requestLocationUpdates(LocationManager.GPS_PROVIDER);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        service.get().onStartCommand(new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, fix), 0, 2);
        assertEquals(List.of("WGS84 gps"), events);
        assertEquals(fix, connection.getLastKnownLocationMap().get(new LocationKey(GpsType.WGS84, LocationManager.GPS_PROVIDER)));

        connection.unbind(app);
        assertFalse(connection.isServiceEnable());
    }
}
