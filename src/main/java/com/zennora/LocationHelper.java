/*
 * A singleton location source. startLocation seeds the stored fix from the providers' last known
 * locations, then subscribes one listener to every enabled provider. getLocation returns the most
 * recent fix, which may still be null.
 */
package com.zennora;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The app's location provider (handed to WifiSdk.setLocationProvider): once started, it follows
 * the enabled providers and keeps the latest fix. Without the location permission it does not start.
 */
public class LocationHelper implements LocationProvider {
    private static final LocationHelper INSTANCE = new LocationHelper();
    /**
     * Volatile because the listener writes it on the main looper while getLocation may be called
     * from other threads.
     */
    private volatile Location location;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
        }
    };

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    public void startLocation() {
        Context context = AppContext.getAppContext();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Removing earlier registrations first lets startLocation run again, as
        // LocationSettingsHelper does, without stacking duplicate listeners.
        manager.removeUpdates(listener);
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            // A last known fix only fills an empty slot; once a fix is held, older ones from other
            // providers do not replace it.
            if (location == null && last != null) {
                location = last;
            }
            // Asks for updates at least 60 s and 50 m apart, delivered on the main looper.
            manager.requestLocationUpdates(provider, 60000, 50, listener, Looper.getMainLooper());
        }
    }

    @Override
    public Location getLocation() {
        return location;
    }
}
