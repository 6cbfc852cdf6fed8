/*
 * Static holder for the app-wide LocationProvider; getLocation throws NullPointerException until
 * setProvider has been given a non-null provider.
 */
package com.zennora;

import android.location.Location;

public class LocationHolder {
    private static LocationProvider provider;

    public static Location getLocation()
    {
        return provider.getLocation();
    }

    public static void setProvider(LocationProvider locationProvider)
    {
        provider = locationProvider;
    }
}
