/*
 * Holds a longitude and latitude pair as strings, and can build a JSON tree of the device's best
 * last-known WGS84 position. toJson reads the location map from the shared WbxContext location
 * service connection, picks one entry by provider preference, and serializes a new instance with
 * Gson, so the JSON keys are the field names lng and lat. Instances also travel through a Parcel,
 * where both the Parcel constructor and writeToParcel keep longitude before latitude.
 */
package com.fenretix.sdk.wepay.domain.entity;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fenretix.location.GpsType;
import com.fenretix.location.LocationKey;
import com.fenretix.location.LocationServiceConnection;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.utils.extentions.ListX;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationEntity implements Serializable, Parcelable {
    private final String lng;
    private final String lat;
    public static final Creator<LocationEntity> CREATOR = new Creator<LocationEntity>() {
        @Override
        public LocationEntity createFromParcel(Parcel in) {
            return new LocationEntity(in);
        }

        @Override
        public LocationEntity[] newArray(int size) {
            return new LocationEntity[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one side without the
     * other swaps longitude and latitude.
     */
    public LocationEntity(Parcel in) {
        this.lng = in.readString();
        this.lat = in.readString();
    }

    public LocationEntity(String lng, String lat) {
        this.lng = lng;
        this.lat = lat;
    }

    public static JsonElement toJson() {
        LocationServiceConnection locationServiceConnection = WbxContext.getInstance().locationServiceConn.get();
        // Returns null rather than an empty object when the service is disabled or the map has no
        // entries, so callers must handle a missing element.
        if (!locationServiceConnection.isServiceEnable()) {
            return null;
        }
        Map<LocationKey, Location> mapLocation = locationServiceConnection.getLastKnownLocationMap();
        if (mapLocation.isEmpty()) {
            return null;
        }
        // Prefer fused, then gps, then network, then any WGS84 location
        Location location = null;
        // The fused provider constant exists only from API 31, so older devices start the lookup
        // at the gps provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            location = mapLocation.get(new LocationKey(GpsType.WGS84, LocationManager.FUSED_PROVIDER));
        }
        if (location == null) {
            location = mapLocation.get(new LocationKey(GpsType.WGS84, LocationManager.GPS_PROVIDER));
        }
        if (location == null) {
            location = mapLocation.get(new LocationKey(GpsType.WGS84, LocationManager.NETWORK_PROVIDER));
        }
        if (location == null) {
            // Last fallback is any entry whose key type is WGS84, taking the first in the map's
            // iteration order; entries of other coordinate types are never used, so a map holding
            // only non-WGS84 locations yields null.
            List<Location> list = ListX.mapNotNull(new ArrayList<>(mapLocation.entrySet()), entry -> {
                if (GpsType.WGS84 == entry.getKey().getType()) {
                    return entry.getValue();
                }
                return null;
            });
            if (!list.isEmpty()) {
                location = list.get(0);
            }
        }
        if (location == null) {
            return null;
        }
        // Coordinates become text through String.valueOf, so longitude 116.4 and latitude 39.9
        // give lng "116.4" and lat "39.9" in the JSON tree.
        return new Gson().toJsonTree(new LocationEntity(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude())));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.lng);
        dest.writeString(this.lat);
    }
}
