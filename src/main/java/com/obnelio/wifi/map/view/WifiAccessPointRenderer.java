/*
 * Turns each new grouping of hotspots into map markers. onClustersChanged wipes all markers and
 * both lookup maps, then adds one cluster marker per group of two or more and one item marker per
 * single hotspot. It records which marker stands for what, so that getCluster and getClusterItem
 * can answer marker taps.
 */
package com.obnelio.wifi.map.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obnelio.wifi.map.model.MapClusterItem;
import com.zennora.MarkerCluster;
import com.zennora.MarkerClusterManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Places the grouped hotspots on the map: a lone hotspot gets its own marker, titled with its
 * SSID, and a group one marker titled with its size.
 */
public class WifiAccessPointRenderer implements MarkerClusterManager.Renderer<MapClusterItem> {
    private final MarkerClusterManager<MapClusterItem> clusterManager;
    /**
     * Keys are only the markers of the latest rebuild; both maps are cleared together with the
     * marker collections.
     */
    private final Map<Marker, MarkerCluster<MapClusterItem>> clusters = new HashMap<Marker, MarkerCluster<MapClusterItem>>();
    private final Map<Marker, MapClusterItem> items = new HashMap<Marker, MapClusterItem>();

    public WifiAccessPointRenderer(Context context, GoogleMap map, MarkerClusterManager<MapClusterItem> clusterManager) {
        this.clusterManager = clusterManager;
    }

    @Override
    public void onClustersChanged(List<MarkerCluster<MapClusterItem>> newClusters) {
        clusterManager.getMarkerCollection().clear();
        clusterManager.getClusterMarkerCollection().clear();
        clusters.clear();
        items.clear();
        for (MarkerCluster<MapClusterItem> cluster : newClusters) {
            // Three items give a cluster marker titled "3", while a single item gets an item
            // marker titled with its SSID instead.
            if (cluster.getItems().size() > 1) {
                clusters.put(clusterManager.getClusterMarkerCollection().addMarker(new MarkerOptions()
                        .position(cluster.getPosition()).title(String.valueOf(cluster.getItems().size()))), cluster);
            } else {
                // The size is 1 here, so the iterator's first element is the cluster's only
                // hotspot.
                MapClusterItem item = cluster.getItems().iterator().next();
                items.put(clusterManager.getMarkerCollection().addMarker(new MarkerOptions()
                        .position(item.getPosition()).title(item.ssid)), item);
            }
        }
    }

    @Override
    public MarkerCluster<MapClusterItem> getCluster(Marker marker) {
        // Null for an item marker or for a marker left from an earlier rebuild.
        return clusters.get(marker);
    }

    @Override
    public MapClusterItem getClusterItem(Marker marker) {
        return items.get(marker);
    }
}
