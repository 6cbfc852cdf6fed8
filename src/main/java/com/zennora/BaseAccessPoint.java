/*
 * Basic Wi-Fi network record holding SSID, BSSID, signal level, security type and the system
 * network id, which can be passed between components as a Parcel. Getters turn a null SSID or
 * BSSID into an empty string. Two records are equal only when both pass the SSID/BSSID validity
 * check and match on both strings. updateFromConfig merges a system WifiConfiguration only when
 * the security types match. Subclasses extend the parcel layout by writing after these five
 * fields.
 */
package com.zennora;

import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class BaseAccessPoint implements Parcelable{
    protected String ssid;
    protected String bssid;
    protected int rssi = 0;
    protected int security;
    /**
     * -1 means there is no system network id; AccessPoint.hasNetworkId tests for it.
     */
    protected int networkId = -1;

    public BaseAccessPoint(){}

    protected BaseAccessPoint(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        rssi = in.readInt();
        security = in.readInt();
        networkId = in.readInt();
    }

    public void updateFromConfig(WifiConfiguration config){
        int securityType = WifiUtils.getConfigSecurityType(config);
        if (securityType != security) {
            // Security changed; do not update
            return;
        }
        // An existing SSID or BSSID wins; config values only fill empty ones, and the quotes
        // WifiConfiguration puts around an SSID are stripped.
        if(TextUtils.isEmpty(ssid)) {
            ssid = WifiUtils.stripQuotes(config.SSID);
        }
        if(TextUtils.isEmpty(bssid)) {
            bssid = config.BSSID;
        }
        // The network id is always taken once the security types match, even when the SSID and
        // BSSID were already set.
        networkId = config.networkId;
    }


    public void copyFrom(BaseAccessPoint other){
        ssid = other.getSsid();
        bssid = other.getBssid();
        rssi = other.getRssi();
        security = other.getSecurity();
        networkId = other.getNetworkId();
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void set(String ssid, String bssid, int security, int networkId){
        this.ssid = ssid;
        this.bssid = bssid;
        this.security = security;
        this.networkId = networkId;
    }

    public void setBssid(String bssid){
        this.bssid = bssid;
    }

    public void reset()
    {
        // Stores empty strings rather than null, and security becomes the UNKNOWN ordinal, 0.
        ssid = "";

        bssid = "";

        security = WifiConstants.SecurityType.UNKNOWN.ordinal();

        networkId = -1;

        rssi = 0;
    }

    public void setSecurity(int sec){
        security = sec;
    }

    public void setNetworkId(int nwId){
        networkId = nwId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public void setRssi(int level){
        // Only -99 through -1 are accepted; 0, -100 and any value outside the range are ignored
        // and the old value stays, so Integer.MAX_VALUE cannot be set through this method.
        if(level > -100 && level < 0){
            rssi = level;
        }
    }

    @Override
    public boolean equals(Object other)
    {
        // The cast is unchecked, so a non-BaseAccessPoint argument throws ClassCastException; a
        // record that fails isValid is never equal to anything, not even itself.
        BaseAccessPoint otherAp = (BaseAccessPoint)other;

        return otherAp != null && this.isValid() && otherAp.isValid() && this.getSsid().equals(otherAp.getSsid()) && this.getBssid().equals(otherAp.getBssid());
    }

    public String getSsid() {
        // Never returns null.
        return ssid == null ? "" : ssid;
    }

    public String getBssid() {
        return bssid == null ? "" : bssid;
    }

    public int getSecurity() {
        return security;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getRssi(){
        return rssi;
    }

    public boolean isValid()
    {
        return WifiUtils.isValidSsid(ssid)&&WifiUtils.isValidBssid(bssid);
    }

    @Override
    public String toString() {
        return "BaseAccessPoint{" +
                "ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", rssi=" + rssi +
                ", security=" + security +
                ", networkId=" + networkId +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly.
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeInt(rssi);
        dest.writeInt(security);
        dest.writeInt(networkId);
    }

    public static final Creator<BaseAccessPoint> CREATOR = new Creator<BaseAccessPoint>() {
        @Override
        public BaseAccessPoint createFromParcel(Parcel in) {
            return new BaseAccessPoint(in);
        }

        @Override
        public BaseAccessPoint[] newArray(int size) {
            return new BaseAccessPoint[size];
        }
    };
}
