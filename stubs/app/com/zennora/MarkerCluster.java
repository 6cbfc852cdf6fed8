/*
 * Stand-in for the marker clustering library (the shape of android-maps-utils, which needs the
 * unserved Google Maps library): a group of items shown as one marker at the group's first item.
 */
package com.zennora;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.Collections;

public class MarkerCluster<T> {

    private final LatLng position;
    private final Collection<T> items;

    MarkerCluster(LatLng position, Collection<T> items) {
        this.position = position;
        this.items = Collections.unmodifiableCollection(items);
    }

    public LatLng getPosition() {
        return position;
    }

    public Collection<T> getItems() {
        return items;
    }
}
