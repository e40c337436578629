package com.fenretix.location;

import android.location.Location;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * What {@link LocationServiceImpl} offers, directly or through its binder.
 */
public interface LocationService {

    void addLocationCallbacks(@NonNull LocationCallbacks callbacks);

    void removeLocationCallbacks(@NonNull LocationCallbacks callbacks);

    Map<LocationKey, Location> getLastKnownLocationMap();

    boolean isServiceEnable();

    void removeUpdates();

    void requestLocationUpdates();

    void requestLocationUpdates(String provider);

    void requestLocationUpdates(long minTimeMs, float minDistanceM);

    void requestLocationUpdates(String provider, long minTimeMs, float minDistanceM);
}
