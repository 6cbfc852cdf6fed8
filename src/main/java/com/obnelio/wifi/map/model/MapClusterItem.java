/*
 * Pools the objects that the marker cluster manager groups. obtain takes the last pooled item or
 * makes a new one, setAccessPoint copies a MapAccessPoint into it, and recycle puts it back for
 * reuse.
 */
package com.obnelio.wifi.map.model;

import com.google.android.gms.maps.model.LatLng;
import com.zennora.MarkerClusterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One hotspot as the cluster manager groups it. Items are pooled: obtain() one, fill it with
 * setAccessPoint, and recycle() it once it leaves the map.
 */
public class MapClusterItem implements MarkerClusterManager.Item {
    /**
     * Shared by every thread that obtains or recycles, hence the locks on it. It grows with each
     * recycle and shrinks with each obtain.
     */
    private static final List<MapClusterItem> POOL = new ArrayList<MapClusterItem>();

    public int category;
    public int wifiType;
    public double speed;
    public String ssid;
    public String bssid;
    public String imgUrl1;
    public String imgUrl2;
    public String imgUrl3;
    public String address;
    public String promotion;
    public String website;
    public String telephone;
    public String spotName;
    private LatLng position;

    public static MapClusterItem obtain() {
        synchronized (POOL) {
            // Taking from the end makes removal constant time and the pool last in, first out.
            return POOL.isEmpty() ? new MapClusterItem() : POOL.remove(POOL.size() - 1);
        }
    }

    public void recycle() {
        synchronized (POOL) {
            POOL.add(this);
        }
    }

    /**
     * Overwrites all fourteen fields, position included, so a reused item carries nothing over
     * from its previous hotspot.
     */
    public void setAccessPoint(MapAccessPoint point) {
        position = point.getLatLng();
        category = point.getCategory();
        wifiType = point.getWifiType();
        speed = point.getSpeed();
        ssid = point.getName();
        bssid = point.getBssid();
        imgUrl1 = point.getImgUrl1();
        imgUrl2 = point.getImgUrl2();
        imgUrl3 = point.getImgUrl3();
        address = point.getAddress();
        promotion = point.getPromotion();
        website = point.getWebsite();
        telephone = point.getTelephone();
        spotName = point.getSpotName();
    }

    @Override
    public LatLng getPosition() {
        // Null until setAccessPoint has run on this item.
        return position;
    }
}
