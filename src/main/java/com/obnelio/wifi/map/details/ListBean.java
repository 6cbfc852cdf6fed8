/*
 * Serializable hotspot record carried between screens in intent extras. DetailsListActivity
 * receives a list of them under "list" and passes one to DetailsActivity under "point". The
 * coordinates feed the reverse address lookup, the speed feeds the star rating and the formatted
 * label, and the three image URLs feed the picture grid. Most string fields are shown as text,
 * several after Utils.isValid screening.
 */
package com.obnelio.wifi.map.details;

import java.io.Serializable;

public class ListBean implements Serializable{



    /**
     * latitude, longitude and name are public but also have accessors; loadPlaceInfo reads the
     * coordinates through the getters.
     */
    public double latitude;
    public double longitude;
    public String name;
    private String bssid;
    private int category;
    private int wifiType;
    /**
     * Read by formatSpeed and updateStars, with the unit labeled KB/S below 1024. A value of 0
     * shows "N/A" and five unlit stars.
     */
    private double speed;
    private String spotName;
    private String spotType;
    private String macAddress;
    /**
     * Telephone, website and address count as absent when null, empty or the text "null", and the
     * detail screen then shows a fallback.
     */
    private String telephone;
    private String website;
    private String agentId;
    /**
     * imgUrl1 doubles as the list-row thumbnail, and all three URLs fill the detail grid in order.
     */
    private String imgUrl1;
    private String imgUrl2;
    private String imgUrl3;
    private String address;
    /**
     * Kept as preformatted text and shown unchanged in both the list row and the detail screen.
     */
    private String distance;
    private String promotion;

    public double getLatitude () {
        return latitude;
    }

    public void setLatitude (double latitude) {
        this.latitude = latitude;
    }

    public void setPromotion (String promotion) {
        this.promotion = promotion;
    }

    public double getLongitude () {
        return longitude;
    }

    public void setLongitude (double longitude) {
        this.longitude = longitude;
    }

    public void setDistance (String distance) {
        this.distance = distance;
    }

    public String getPromotion () {
        return promotion;
    }

    public void setSpeed (double speed) {
        this.speed = speed;
    }

    public void setName (String name) {
        this.name = name;
    }

    public String getDistance () {
        return distance;
    }

    public void setBssid (String bssid) {
        this.bssid = bssid;
    }

    public String getName () {
        return name;
    }

    public void setSpotName (String spotName) {
        this.spotName = spotName;
    }

    public double getSpeed () {
        return speed;
    }

    public void setTelephone (String telephone) {
        this.telephone = telephone;
    }

    public String getSpotName () {
        return spotName;
    }

    public void setWebsite (String website) {
        this.website = website;
    }

    public String getTelephone () {
        return telephone;
    }

    public void setImgUrl1 (String img) {
        this.imgUrl1 = img;
    }

    public String getWebsite () {
        return website;
    }

    public void setImgUrl2 (String img2) {
        this.imgUrl2 = img2;
    }

    public String getImgUrl1 () {
        return imgUrl1;
    }

    public void setImgUrl3 (String img3) {
        this.imgUrl3 = img3;
    }

    public String getImgUrl2 () {
        return imgUrl2;
    }

    public void setAddress (String address) {
        this.address = address;
    }

    public String getImgUrl3 () {
        return imgUrl3;
    }

    public String getAddress () {
        return address;
    }

    /**
     * Lists all fields except latitude and longitude.
     */
    @Override
    public String toString () {
        return "ListBean{" +
                "name='" + name + '\'' +
                ", bssid='" + bssid + '\'' +
                ", category=" + category +
                ", wiFiType=" + wifiType +
                ", speed=" + speed +
                ", spotName='" + spotName + '\'' +
                ", spotType='" + spotType + '\'' +
                ", macAdress='" + macAddress + '\'' +
                ", telephone='" + telephone + '\'' +
                ", website='" + website + '\'' +
                ", agentId='" + agentId + '\'' +
                ", imgUrl1='" + imgUrl1 + '\'' +
                ", imgUrl2='" + imgUrl2 + '\'' +
                ", imgUrl3='" + imgUrl3 + '\'' +
                ", address='" + address + '\'' +
                ", distance='" + distance + '\'' +
                ", promotion='" + promotion + '\'' +
                '}';
    }
}
