package com.zennora;

import android.location.Location;

public class LocationHolder {
    private static LocationProvider2 provider;

    /**
     * setProvider must run first; with no provider this throws NullPointerException.
     */
    public static Location getLocation()
    {
        return provider.getLocation();
    }

    public static void setProvider(LocationProvider2 locationProvider)
    {
        provider = locationProvider;
    }
}
