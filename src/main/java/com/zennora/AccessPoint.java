/*
 * Holds one Wi-Fi network on top of the base SSID, BSSID, signal, security and network-id fields,
 * and adds a type, a local connect count, a saved-password flag and a tag. Instances come from a
 * shared synchronized pool through obtain() and go back through recycle(). obtain does not call
 * reset(), so a pooled object keeps its earlier values until the caller resets it or overwrites it
 * with copyFrom or fillFrom. The Parcel constructor must read the fields in the same order
 * writeToParcel writes them, after the base-class part. Sorting through compareTo puts known
 * signals before Integer.MAX_VALUE ones, then stronger signals first, then SSID.
 */
package com.zennora;

import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;

import android.support.v4.util.Pools;
import com.zennora.WifiConstants.WifiType;
import com.obnelio.wifilib.database.store.APEntity;

import java.util.HashSet;
import java.util.Set;

public class AccessPoint extends BaseAccessPoint implements Cloneable, Comparable {
    /**
     * Keeps at most 60 released instances; a release when the pool is full is dropped, and
     * releasing an instance already in the pool throws.
     */
    private static final Pools.SynchronizedPool<AccessPoint> pool = new Pools.SynchronizedPool<>(60);
    protected WifiType wifiType = WifiType.UNKNOWN;
    private Set<String> tags = new HashSet<>();
    protected int connectCount;
    protected boolean passwordSaved;
    protected int apTag;

    public AccessPoint() {
    }

    protected AccessPoint(Parcel in) {
        super(in);
        int tmpWifiType = in.readInt();
        // -1 stands for a null type, matching writeToParcel; any other value is an ordinal, so
        // reordering the WifiType constants changes which type a stored number maps to.
        wifiType = tmpWifiType == -1 ? null : WifiType.values()[tmpWifiType];
        connectCount = in.readInt();
        passwordSaved = in.readByte() != 0;
        apTag = in.readInt();
    }

    public static AccessPoint obtain(){
        // acquire returns null when the pool is empty, so a fresh instance is built instead.
        AccessPoint ap = pool.acquire();
        if( ap == null ){
            ap = new AccessPoint();
        }
        return  ap;
    }

    public void setApTag(int mApTag) {
        apTag = mApTag;
    }

    public void setWifiType(WifiType mWifiType) {
        wifiType = mWifiType;
    }

    public void copyFrom(AccessPoint other){
        super.copyFrom(other);
        wifiType = other.getWifiType();
        connectCount = other.getConnectCount();
        passwordSaved = other.isPasswordSaved();
        apTag = other.getApTag();
    }

    public void fillFrom(APEntity apEntity)
    {
        ssid = apEntity.getSSID();
        bssid = apEntity.getBSSID();
        rssi = apEntity.getRssi();
        security = apEntity.getSecurity();
        connectCount = apEntity.getLocalConnectCount();
        // passwordSaved is only ever set to true here and never cleared, so when the check fails
        // the object keeps whatever value it already had.
        if(WifiUtils.isValidWpaPassword(apEntity.getPassword()) && apEntity.getIsValid()>0) {
            passwordSaved=true;
        }
        apTag = apEntity.getApTag();
    }

    /**
     * A negative result means this network sorts first. An rssi of Integer.MAX_VALUE means no
     * usable reading and sorts after any real one. Otherwise the arguments to compareSignalLevel
     * are swapped so the stronger signal comes first: with this at -50 and other at -80,
     * compareSignalLevel(-80, -50) is negative. Equal levels fall back to SSID order, ignoring
     * case.
     */
    public int compareNetwork(AccessPoint other){
        int ret;
        if( rssi !=Integer.MAX_VALUE&& other.rssi == Integer.MAX_VALUE){
            ret = -1;
        }else if(rssi==Integer.MAX_VALUE&& other.rssi !=Integer.MAX_VALUE){
            ret = 1;
        }else {
            ret = WifiManager.compareSignalLevel(other.rssi, rssi);
            if( ret == 0 ){
                ret = ssid.compareToIgnoreCase(other.ssid);
            }
        }
        return ret;
    }

    public void recycle(){
        try {
            // Any exception from release, such as releasing the same instance twice, is swallowed.
            pool.release(this);
        }catch (Exception e){
        }
    }

    public void setConnectCount(int count){
        connectCount = count;
    }

    @Override
    public void reset()
    {
        super.reset();

        wifiType = WifiType.UNKNOWN;
        connectCount = 0;
        passwordSaved = false;
        apTag = 0;
    }

    @Override
    public int compareTo(Object another)
    {
        // The cast is unchecked, so comparing with anything that is not an AccessPoint throws
        // ClassCastException.
        return compareNetwork((AccessPoint)another);
    }

    public boolean isPasswordSaved() {
        return passwordSaved;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public int getApTag() {
        return apTag;
    }

    public WifiType getWifiType() {
        return wifiType;
    }

    public boolean isFreeWifi()
    {
        // Five of the eight types count as free; UNKNOWN, OPEN_WIFI and PASSWORD_WIFI do not. A
        // null type, which can come from reading -1 from a parcel, makes this call throw
        // NullPointerException.
        return getWifiType().equals(WifiType.AIRPORT_WIFI) ||
               getWifiType().equals(WifiType.ZOOMY_WIFI)   ||
               getWifiType().equals(WifiType.FREE_NET_WIFI)||
               getWifiType().equals(WifiType.WIFI_ID_WIFI) ||
               getWifiType().equals(WifiType.DOWNLOAD_PASSWORD_WIFI);
    }

    public boolean hasNetworkId()
    {
        // -1 is the default and reset value of networkId in the base class.
        return -1 != networkId;
    }

    public int getConnectCount()
    {
        return connectCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, in the order the Parcel constructor reads them back.
        dest.writeInt(wifiType == null ? -1 : wifiType.ordinal());
        dest.writeInt(connectCount);
        dest.writeByte((byte) (passwordSaved ? 1 : 0));
        dest.writeInt(apTag);
    }

    public static final Creator<AccessPoint> CREATOR = new Creator<AccessPoint>() {
        @Override
        public AccessPoint createFromParcel(Parcel in) {
            return new AccessPoint(in);
        }

        @Override
        public AccessPoint[] newArray(int size) {
            return new AccessPoint[size];
        }
    };
}
