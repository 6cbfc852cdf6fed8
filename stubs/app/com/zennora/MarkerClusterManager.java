/*
 * Stand-in for the marker clustering library (the shape of android-maps-utils, which needs the
 * unserved Google Maps library). cluster() groups the items that lie within 100 dp of each other
 * at the camera's zoom and hands the groups to the renderer, which places their markers through
 * the two marker collections; a zoom change groups them again. Marker taps reach the listeners
 * of the group or item behind the marker.
 */
package com.zennora;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Groups the added items on the calling thread each time cluster() runs, whereas the library's
 * cluster() does its grouping in a background task. No renderer exists until setRenderer is
 * called, while the library's constructor installs a default one. Until a renderer is set,
 * cluster() still groups the items but places no markers.
 */
public class MarkerClusterManager<T extends MarkerClusterManager.Item> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    private static final int CLUSTER_DP = 100;

    public interface Item {
        LatLng getPosition();
    }

    /** Places the markers of each new grouping and tells which group or item a marker shows. */
    public interface Renderer<T> {
        void onClustersChanged(List<MarkerCluster<T>> clusters);

        MarkerCluster<T> getCluster(Marker marker);

        T getClusterItem(Marker marker);
    }

    public interface ClusterClickListener<T> {
        boolean onClusterClick(MarkerCluster<T> cluster);
    }

    public interface ClusterInfoWindowClickListener<T> {
        void onClusterInfoWindowClick(MarkerCluster<T> cluster);
    }

    public interface ItemClickListener<T> {
        boolean onClusterItemClick(T item);
    }

    public interface ItemInfoWindowClickListener<T> {
        void onClusterItemInfoWindowClick(T item);
    }

    /** Markers placed on the map as one set. */
    public class MarkerCollection {
        private final List<Marker> markers = new ArrayList<Marker>();

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public Collection<Marker> getMarkers() {
            return Collections.unmodifiableList(markers);
        }

        public void clear() {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }

    private final Context context;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private final MarkerCollection markerCollection = new MarkerCollection();
    private final MarkerCollection clusterMarkerCollection = new MarkerCollection();
    private Renderer<T> renderer;
    private float clusteredZoom = -1;
    private ClusterClickListener<T> clusterClickListener;
    private ClusterInfoWindowClickListener<T> clusterInfoWindowClickListener;
    private ItemClickListener<T> itemClickListener;
    private ItemInfoWindowClickListener<T> itemInfoWindowClickListener;

    public MarkerClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    public MarkerCollection getMarkerCollection() {
        return markerCollection;
    }

    public MarkerCollection getClusterMarkerCollection() {
        return clusterMarkerCollection;
    }

    public void setRenderer(Renderer<T> renderer) {
        this.renderer = renderer;
    }

    public void clearItems() {
        items.clear();
    }

    public void addItem(T item) {
        items.add(item);
    }

    /** Each item not yet grouped starts a group and takes the others within 100 dp of it. */
    public void cluster() {
        clusteredZoom = map.getCameraPosition().zoom;
        Projection projection = map.getProjection();
        float radius = CLUSTER_DP * context.getResources().getDisplayMetrics().density;
        List<MarkerCluster<T>> clusters = new ArrayList<MarkerCluster<T>>();
        List<T> left = new ArrayList<T>(items);
        while (!left.isEmpty()) {
            Point centre = projection.toScreenLocation(left.get(0).getPosition());
            List<T> group = new ArrayList<T>();
            for (Iterator<T> it = left.iterator(); it.hasNext(); ) {
                T item = it.next();
                Point point = projection.toScreenLocation(item.getPosition());
                // An item stays in the first group whose box covers it, even if a later group's
                // centre is nearer. The library's distance-based grouping would move such an item
                // to the group with the nearer centre.
                if (Math.abs(point.x - centre.x) <= radius && Math.abs(point.y - centre.y) <= radius) {
                    group.add(item);
                    it.remove();
                }
            }
            clusters.add(new MarkerCluster<T>(group.get(0).getPosition(), group));
        }
        if (renderer != null) {
            renderer.onClustersChanged(clusters);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (cameraPosition.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        MarkerCluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        MarkerCluster<T> cluster = renderer.getCluster(marker);
        T item = renderer.getClusterItem(marker);
        if (cluster != null && clusterInfoWindowClickListener != null) {
            clusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
        } else if (item != null && itemInfoWindowClickListener != null) {
            itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    public void setOnClusterClickListener(ClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(ClusterInfoWindowClickListener<T> listener) {
        clusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(ItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(ItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }
}
