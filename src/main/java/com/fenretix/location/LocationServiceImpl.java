/*
 * Runs an Android service that registers location updates through PendingIntents aimed back at
 * itself, so each fix arrives as a start command, is cached in an access-ordered map and is handed
 * to the registered LocationCallbacks. A request picks a provider (the named one, or one chosen
 * from criteria and granted permissions), raises the interval and distance to fixed floors, and
 * posts the service itself as a Handler timeout at 1.5 times the interval. A fix cancels that
 * timeout. Without a fix, run re-requests up to twice and then reports either the last known
 * location or an unknown result. Clients reach these methods through LocationBinder, which
 * forwards each call to the service.
 */
package com.fenretix.location;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Lazy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocationServiceImpl extends Service implements LocationService, Runnable {

    static final String TAG = "EHK-LOCATION-SERVICE";

    /**
     * Floor for the update interval. It also sets the retry timeout: 2000 ms times 1.5 gives the
     * 3000 ms delay that run uses between re-requests.
     */
    private static final long MIN_DELAY = TimeUnit.SECONDS.toMillis(2);

    /**
     * Floor for the update distance. Requests asking for less, including 0, are raised to 10 m.
     */
    private static final float MIN_UPDATE_DISTANCE_M = 10.0f;

    /**
     * The third constructor argument turns on access order, so iteration runs from the least
     * recently read or written fix to the most recent. The map is replaced, not cleared, whenever
     * a new request finds it non-empty.
     */
    private final Delegates<LinkedHashMap<LocationKey, Location>> mLocationProperty =
            new Delegates<>(new LinkedHashMap<>(16, 0.75f, true));

    private LocationManager mLocationManager;
    private final Delegates<String> mBestProvider = new Delegates<>("");
    private final Delegates<String> mRequestedProvider = new Delegates<>(null);
    /**
     * Bound to the looper of the thread that constructs the service. The service itself is the
     * posted Runnable, so removeCallbacks(this) cancels any pending timeout.
     */
    private final Handler HANDLER = new Handler(Looper.myLooper());
    /**
     * Retry budget for run. Each public request resets it to 3, and internal re-requests only
     * decrement it.
     */
    private final AtomicInteger mAtomicAllowReRequestLocation = new AtomicInteger(3);
    // One PendingIntent per provider, each with its own request code
    private final Lazy<Map<String, PendingIntent>> pendingIntents = new Lazy<>(() -> {
        Map<String, PendingIntent> map = new HashMap<>();
        // Reads mLocationManager, so the first get() must come after onCreate. The provider list
        // is captured once, so a provider name not listed then has no PendingIntent in the map.
        List<String> providers = this.mLocationManager.getAllProviders();
        Intent msgIntent = new Intent(this, LocationServiceImpl.class);
        // Request codes start after 1000. The first provider gets 1001 and the second 1002, which
        // keeps the PendingIntents distinct even though they share one Intent.
        int requestCode = 1000;
        for (String idx : providers) {
            requestCode++;
            map.put(idx, PendingIntent.getService(this,
                    requestCode, msgIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE));
        }
        return map;
    });

    @Nullable
    private Date lastTime;

    /**
     * Updates registered for the previous best provider are removed first, so switching providers
     * does not leave an old registration running. getLastKnownLocationMap calls this only when no
     * provider is stored yet. The result can be null, and it is stored either way.
     */
    private String getBestProvider() {
        String prevProvider = this.mBestProvider.get();
        if (!TextUtils.isEmpty(prevProvider)) {
            try {
                this.mLocationManager.removeUpdates(this.pendingIntents.get().get(prevProvider));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        String provider = null;
        try {
            try {
                // Passing true limits the choice to enabled providers that match getCriteria. A
                // null result, or an exception, leads to the permission fallback in the finally
                // block.
                provider = this.mLocationManager.getBestProvider(getCriteria(), true);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } finally {
            // Fall back to a provider matching the granted permission
            if (TextUtils.isEmpty(provider)) {
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
                    provider = LocationManager.GPS_PROVIDER;
                } else if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
                    provider = LocationManager.NETWORK_PROVIDER;
                }
            }
        }
        this.mBestProvider.set(provider);
        return provider;
    }

    /**
     * Asks for fine, high-accuracy fixes and allows high power and cost. Altitude and bearing are
     * not required.
     */
    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setCostAllowed(true);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
        return criteria;
    }

    /**
     * Registers this service's PendingIntent for one provider and arms the retry timeout. The
     * caller's provider is stored first, so it is kept even when the method returns early on
     * disposal, missing permission or no provider.
     */
    private void requestBestProviderLocationUpdates(
            String provider,
            long minTime,
            float minDistance) {

        this.mRequestedProvider.set(provider);

        if (this.pendingIntents.isDispose()) {
            return;
        }

        // Coarse permission is the minimum. Without it, nothing is registered and each callback
        // gets onLocationNonGrantedPermission.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
            String.format(Locale.CHINA,
                    "定位权限至少需用户授权(%s), 此外若需精确定位用户授权(%s)",
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            for (LocationCallbacks callbacks : ListX.reversed(this.mLocationCallbacksList)) {
                callbacks.onLocationNonGrantedPermission();
            }
            return;
        }

        String chosenProvider = null;
        // Names match without regard to case, so "GPS" maps to "gps". "fused" matches only on API
        // 31 and above. Null or any other name falls through to getBestProvider.
        if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider)) {
            chosenProvider = LocationManager.GPS_PROVIDER;
        } else if (LocationManager.PASSIVE_PROVIDER.equalsIgnoreCase(provider)) {
            chosenProvider = LocationManager.PASSIVE_PROVIDER;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && "fused".equalsIgnoreCase(provider)) {
            chosenProvider = "fused";
        } else if (LocationManager.NETWORK_PROVIDER.equalsIgnoreCase(provider)) {
            chosenProvider = LocationManager.NETWORK_PROVIDER;
        }
        if (!TextUtils.isEmpty(chosenProvider)) {
            String prevProvider = this.mBestProvider.get();
            // The old registration is removed only when the provider changes. Re-requesting the
            // same provider reuses its PendingIntent.
            if (!TextUtils.isEmpty(prevProvider) && !prevProvider.equals(chosenProvider)) {
                try {
                    this.mLocationManager.removeUpdates(this.pendingIntents.get().get(prevProvider));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            this.mBestProvider.set(chosenProvider);
        } else {
            chosenProvider = getBestProvider();
        }

        if (TextUtils.isEmpty(chosenProvider)) {
            for (LocationCallbacks callbacks : ListX.reversed(this.mLocationCallbacksList)) {
                callbacks.onLocationNoAvailableProvider(provider);
            }
            return;
        }

        // Clears fixes cached under the previous request, so getLastKnownLocationMap asks
        // LocationManager until a new fix arrives.
        if (!this.mLocationProperty.get().isEmpty()) {
            this.mLocationProperty.set(new LinkedHashMap<>(16, 0.75f, true));
        }

        this.lastTime = new Date();

        this.mLocationManager.requestLocationUpdates(
                chosenProvider,
                minTime,
                minDistance,
                this.pendingIntents.get().get(chosenProvider));

        // Removing before posting keeps at most one timeout pending. With the default floors the
        // timeout fires after 2000 times 1.5, or 3000 ms.
        this.HANDLER.removeCallbacks(this);
        this.HANDLER.postDelayed(this, (long) (minTime * 1.5f));
    }

    // region LocationManager

    @Override
    public void removeUpdates() {
        // Unregisters every provider's PendingIntent, not only the current one. The cache, the
        // stored providers and any posted timeout are left as they are; onUnbind and onDestroy
        // cancel the timeout separately.
        if (this.pendingIntents.isDispose()
                || this.mLocationManager == null) {
            return;
        }
        Map<String, PendingIntent> map = this.pendingIntents.get();
        if (null == map || map.isEmpty()) return;
        for (PendingIntent pendingIntent : map.values()) {
            this.mLocationManager.removeUpdates(pendingIntent);
        }
    }

    @Override
    public void requestLocationUpdates(long minTimeMs, float minDistanceM) {
        requestLocationUpdates(null, minTimeMs, minDistanceM);
    }

    @Override
    public void requestLocationUpdates(String provider, long minTimeMs, float minDistanceM) {
        // The budget is reset before the dispose check, so it is reset even when nothing is
        // requested.
        this.mAtomicAllowReRequestLocation.set(3);
        if (this.pendingIntents.isDispose()) {
            return;
        }
        // Arguments are raised to the floors. For example, 5000 ms and 50 m pass through unchanged
        // with a 7500 ms timeout, while 500 ms and 1 m become 2000 ms and 10 m.
        requestBestProviderLocationUpdates(
                provider,
                Math.max(minTimeMs, MIN_DELAY),
                Math.max(minDistanceM, MIN_UPDATE_DISTANCE_M));
    }

    @Override
    public void requestLocationUpdates(String provider) {
        // Zero interval and distance are raised to the 2000 ms and 10 m floors in the
        // three-argument overload.
        requestLocationUpdates(provider, 0, 0);
    }

    @Override
    public void requestLocationUpdates() {
        requestLocationUpdates(null, 0, 0);
    }

    // endregion

    private final List<LocationCallbacks> mLocationCallbacksList = new ArrayList<>();

    @Override
    public void addLocationCallbacks(@NonNull LocationCallbacks callbacks) {
        // Duplicates are allowed and each copy is notified. remove drops only the first matching
        // entry.
        this.mLocationCallbacksList.add(callbacks);
    }

    @Override
    public void removeLocationCallbacks(@NonNull LocationCallbacks callbacks) {
        this.mLocationCallbacksList.remove(callbacks);
    }

    @Override
    public boolean isServiceEnable() {
        return true;
    }

    @Override
    public Map<LocationKey, Location> getLastKnownLocationMap() {
        // A non-empty cache is returned as the live map itself, not a copy.
        Map<LocationKey, Location> localLocationCache = this.mLocationProperty.get();
        if (!localLocationCache.isEmpty()) {
            return localLocationCache;
        }
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
            return new HashMap<>();
        }
        String locationProvider = this.mRequestedProvider.get();
        String bestProvider = this.mBestProvider.get();
        if (TextUtils.isEmpty(bestProvider)) bestProvider = getBestProvider();
        if (TextUtils.isEmpty(bestProvider)) return new HashMap<>();
        // The stored requested provider takes precedence for the lookup, but the result is keyed
        // under bestProvider either way.
        Location location = this.mLocationManager.getLastKnownLocation(TextUtils.isEmpty(locationProvider) ? bestProvider : locationProvider);
        if (null == location) return new HashMap<>();

        // Wraps the single fix in a one-entry map keyed as WGS84.
        return MapX.toMap(new Pair[]{new Pair<>(new LocationKey(GpsType.WGS84, bestProvider), location)});
    }

    @Override
    public int onStartCommand(
            Intent intent,
            int flags,
            int startId) {

        // A null intent returns without touching state. START_STICKY asks the system to recreate
        // the service after it is killed.
        if (intent == null) {
            return START_STICKY;
        }

        Location location = null;
        // API 33 and above use the typed getParcelableExtra overload; older versions use the
        // untyped one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED, Location.class);
        } else {
            location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        }

        // Start commands carrying no location, such as plain service starts, leave the timeout
        // running.
        if (null == location) {
            return START_STICKY;
        }

        // A fix cancels the pending retry, and no new timeout is posted until the next request.
        this.HANDLER.removeCallbacks(this);

        String token = location.getProvider();

        // The key is built from the provider the fix reports, which can differ from the requested
        // one.
        this.mLocationProperty.get().put(
                new LocationKey(GpsType.WGS84, token),
                location);

        for (LocationCallbacks callbacks : ListX.reversed(this.mLocationCallbacksList)) {
            if (null != callbacks) {
                callbacks.onLocationChanged(GpsType.WGS84, location);
            }
        }

        return START_STICKY;
    }

    @Override
    public void run() {

        if (this.pendingIntents.isDispose()) {
            return;
        }

        // Worked example: after a public request the budget is 3. The first timeout leaves 2 and
        // re-requests, the second leaves 1 and re-requests, and the third reaches 0 and falls
        // through to the fallback. With the floors, that is about 9 s after the request if no fix
        // arrives.
        if (this.mAtomicAllowReRequestLocation.decrementAndGet() > 0) {
            // The current best provider is passed here, so it also overwrites the stored requested
            // provider.
            requestBestProviderLocationUpdates(
                    this.mBestProvider.get(),
                    MIN_DELAY,
                    MIN_UPDATE_DISTANCE_M);
            return;
        }

        // Uses the cache when it is non-empty; otherwise it asks LocationManager. An empty map
        // means no fix could be found, so callbacks get onLocationUnknown instead.
        Map<LocationKey, Location> map = getLastKnownLocationMap();
        if (!map.isEmpty()) {
            for (Map.Entry<LocationKey, Location> entry : map.entrySet()) {
                for (LocationCallbacks callbacks : ListX.reversed(this.mLocationCallbacksList)) {
                    if (null != callbacks) {
                        try {
                            callbacks.onLocationChanged(entry.getKey().getType(), entry.getValue());
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
        } else {
            for (LocationCallbacks callbacks : ListX.reversed(this.mLocationCallbacksList)) {
                if (null != callbacks) {
                    try {
                        callbacks.onLocationUnknown(this.mRequestedProvider.get());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every LocationManager use, including building the PendingIntent map, depends on this
        // assignment.
        this.mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocationBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding stops updates for every provider and the pending timeout but keeps registered
        // callbacks.
        removeUpdates();
        this.HANDLER.removeCallbacks(this);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike onUnbind, destruction also drops every registered callback.
        this.removeUpdates();
        this.HANDLER.removeCallbacks(this);
        this.mLocationCallbacksList.clear();
    }

    /**
     * Forwards each LocationService method unchanged to the wrapped service, so clients bound to
     * the service share its callbacks, cache and timeout.
     */
    public static final class LocationBinder extends Binder implements LocationService {

        private final LocationService mService;

        public LocationBinder(LocationService service) {
            this.mService = service;
        }

        @Override
        public void addLocationCallbacks(@NonNull LocationCallbacks callbacks) {
            this.mService.addLocationCallbacks(callbacks);
        }

        @Override
        public Map<LocationKey, Location> getLastKnownLocationMap() {
            return this.mService.getLastKnownLocationMap();
        }

        @Override
        public boolean isServiceEnable() {
            return this.mService.isServiceEnable();
        }

        @Override
        public void removeLocationCallbacks(@NonNull LocationCallbacks callbacks) {
            this.mService.removeLocationCallbacks(callbacks);
        }

        @Override
        public void removeUpdates() {
            this.mService.removeUpdates();
        }

        @Override
        public void requestLocationUpdates(long minTimeMs, float minDistanceM) {
            this.mService.requestLocationUpdates(minTimeMs, minDistanceM);
        }

        @Override
        public void requestLocationUpdates(String provider, long minTimeMs, float minDistanceM) {
            this.mService.requestLocationUpdates(provider, minTimeMs, minDistanceM);
        }

        @Override
        public void requestLocationUpdates(String provider) {
            this.mService.requestLocationUpdates(provider);
        }

        @Override
        public void requestLocationUpdates() {
            this.mService.requestLocationUpdates();
        }

    }
}
