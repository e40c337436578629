package com.fenretix.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.fenretix.utils.function.Blocker;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds {@link LocationServiceImpl} through the application context and hands the given
 * callbacks to it. Until the service is connected, the service is reported as not enabled and no
 * location is known.
 */
public final class LocationServiceConnection implements ServiceConnection {

    private final LocationCallbacks mCallbacks;
    private volatile LocationService mService;
    private Blocker mOnBound;
    private boolean mBound;

    public LocationServiceConnection(@NonNull LocationCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    /**
     * Binds the service; onBound runs once it is connected.
     */
    public void bind(@NonNull Context context, Blocker onBound) {
        this.mOnBound = onBound;
        Context app = context.getApplicationContext();
        this.mBound = app.bindService(new Intent(app, LocationServiceImpl.class), this, Context.BIND_AUTO_CREATE);
    }

    public void unbind(@NonNull Context context) {
        LocationService service = this.mService;
        if (service != null) {
            service.removeLocationCallbacks(this.mCallbacks);
        }
        this.mService = null;
        this.mOnBound = null;
        if (this.mBound) {
            this.mBound = false;
            context.getApplicationContext().unbindService(this);
        }
    }

    public boolean isServiceEnable() {
        LocationService service = this.mService;
        return service != null && service.isServiceEnable();
    }

    public void requestLocationUpdates(String provider) {
        LocationService service = this.mService;
        if (service != null) {
            service.requestLocationUpdates(provider);
        }
    }

    public Map<LocationKey, Location> getLastKnownLocationMap() {
        LocationService service = this.mService;
        return service != null ? service.getLastKnownLocationMap() : new HashMap<>();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        LocationService service = (LocationService) binder;
        service.addLocationCallbacks(this.mCallbacks);
        this.mService = service;
        Blocker onBound = this.mOnBound;
        this.mOnBound = null;
        if (onBound != null) {
            onBound.block();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.mService = null;
    }
}
