package com.obnelio.wifi.map.control;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.obnelio.wifi.map.model.MapClusterItem;
import com.zennora.MarkerCluster;

import java.util.Locale;

public class MapUtils {
    /** Items closer than this to their cluster's position cannot be told apart by zooming in. */
    private static final double SAME_SPOT_KM = 0.01;

    /**
     * A sparse cluster is one whose hotspots all stand at the same spot, so zooming in would not
     * split it.
     */
    public static boolean isSparseCluster(MarkerCluster<MapClusterItem> cluster) {
        for (MapClusterItem item : cluster.getItems()) {
            if (distanceInKm(cluster.getPosition(), item.getPosition()) >= SAME_SPOT_KM) {
                return false;
            }
        }
        return true;
    }

    public static double distanceInKm(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0] / 1000.0;
    }

    /** Below 1 km in whole metres ("850 m"), from there in kilometres with one decimal ("2.4 km"). */
    public static String formatDistance(LatLng from, LatLng to) {
        double km = distanceInKm(from, to);
        if (km < 1) {
            return String.format(Locale.US, "%d m", Math.round(km * 1000));
        }
        return String.format(Locale.US, "%.1f km", km);
    }
}
