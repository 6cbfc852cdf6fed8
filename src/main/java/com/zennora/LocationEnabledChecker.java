/*
 * A lazily created singleton over the system LocationManager that reports whether location is
 * switched on.
 */
package com.zennora;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether the device can locate itself: GPS or the network provider is on.
 */
public class LocationEnabledChecker {
    private static LocationEnabledChecker instance;
    private final LocationManager locationManager;

    private LocationEnabledChecker(Context context) {
        // The manager is taken from the application context, and the context passed in is not
        // stored.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized LocationEnabledChecker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationEnabledChecker(context);
        }
        return instance;
    }

    public boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
