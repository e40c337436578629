package com.fenretix.location;

import android.location.Location;

import androidx.annotation.NonNull;

/**
 * Results of a location request made through {@link LocationService}.
 */
public interface LocationCallbacks {

    void onLocationChanged(@NonNull GpsType type, @NonNull Location location);

    /**
     * No provider could be used; the argument is the provider that was asked for (may be null).
     */
    void onLocationNoAvailableProvider(String provider);

    void onLocationNonGrantedPermission();

    /**
     * No fix arrived in time and no last known location exists.
     */
    void onLocationUnknown(String provider);
}
