package com.fenretix.location;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Key of the last-known-location map: the coordinate system and the provider that reported it.
 */
public final class LocationKey {

    private final GpsType type;
    private final String provider;

    public LocationKey(@NonNull GpsType type, String provider) {
        this.type = type;
        this.provider = provider;
    }

    public GpsType getType() {
        return type;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationKey)) return false;
        LocationKey that = (LocationKey) o;
        return type == that.type && Objects.equals(provider, that.provider);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, provider);
    }

    @NonNull
    @Override
    public String toString() {
        return type + ":" + provider;
    }
}
