/*
 * Holds one hotspot as Gson fills it from the hotspot server's JSON by field name. Its read-only
 * getters are what MapClusterItem copies and what MapDataHelper matches on.
 */
package com.obnelio.wifi.map.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A hotspot on the map, as the hotspot server sends it. speed is in KB/s; wifiType 0 is a plain
 * hotspot and 1 a merchant's.
 */
public class MapAccessPoint {
    /**
     * Gson maps JSON keys to these field names, so a renamed field would no longer be filled;
     * getName exposes this SSID.
     */
    private String ssid;
    private String bssid;
    private double latitude;
    private double longitude;
    private double speed;
    private int category;
    private int wifiType;
    private String spotName;
    private String address;
    private String telephone;
    private String website;
    private String imgUrl1;
    private String imgUrl2;
    private String imgUrl3;
    private String promotion;

    /**
     * Builds a new LatLng on each call from the two stored coordinates.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public String getName() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public double getSpeed() {
        return speed;
    }

    public int getCategory() {
        return category;
    }

    public int getWifiType() {
        return wifiType;
    }

    public String getSpotName() {
        return spotName;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getWebsite() {
        return website;
    }

    public String getImgUrl1() {
        return imgUrl1;
    }

    public String getImgUrl2() {
        return imgUrl2;
    }

    public String getImgUrl3() {
        return imgUrl3;
    }

    public String getPromotion() {
        return promotion;
    }
}
