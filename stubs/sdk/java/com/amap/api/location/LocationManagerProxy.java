// Stand-in of the AMap location SDK's entry point (com.amap.api.location.LocationManagerProxy) for
// this project: it hands each request on to Android's own LocationManager and wraps every fix it gets
// in an AMapLocation. When the platform has no enabled provider, no fix arrives.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    // AMap's own mixed provider: here every enabled platform provider.
    private static final String AMAP_NETWORK = "lbs";

    private final LocationManager locationManager;
    private final Map<AMapLocationListener, List<LocationListener>> requests =
            new HashMap<AMapLocationListener, List<LocationListener>>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /** Each caller gets its own proxy, so one caller's destroy() leaves the others' requests alone. */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Asks for fixes every minTime ms / minDistance m; a negative minTime asks for one fix only.
     * Fixes reach the listener on the main thread.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
                                    AMapLocationListener listener) {
        removeUpdates(listener);
        boolean once = minTime < 0;
        List<String> providers = new ArrayList<String>();
        if (AMAP_NETWORK.equals(provider)) {
            for (String name : locationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(name)) {
                    providers.add(name);
                }
            }
        } else {
            providers.add(provider);
        }
        List<LocationListener> platformListeners = new ArrayList<LocationListener>();
        requests.put(listener, platformListeners);
        for (String name : providers) {
            LocationListener forward = new Forwarder(listener, once);
            try {
                locationManager.requestLocationUpdates(name, once ? 0 : minTime, minDistance,
                        forward, Looper.getMainLooper());
                platformListeners.add(forward);
            } catch (SecurityException e) {
                // Without the location permission the platform refuses; no fix will come.
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        List<LocationListener> platformListeners = requests.remove(listener);
        if (platformListeners != null) {
            for (LocationListener forward : platformListeners) {
                locationManager.removeUpdates(forward);
            }
        }
    }

    public void destroy() {
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(requests.keySet())) {
            removeUpdates(listener);
        }
    }

    /** Receives the platform's callbacks for one provider and hands them on to the AMap listener. */
    private class Forwarder implements LocationListener {
        private final AMapLocationListener listener;
        private final boolean once;

        Forwarder(AMapLocationListener listener, boolean once) {
            this.listener = listener;
            this.once = once;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (once) {
                List<LocationListener> current = requests.get(listener);
                if (current == null || !current.contains(this)) {
                    // A fix already queued when the single request ended.
                    return;
                }
                // The first fix from any provider ends a single request.
                removeUpdates(listener);
            }
            listener.onLocationChanged(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    }
}
