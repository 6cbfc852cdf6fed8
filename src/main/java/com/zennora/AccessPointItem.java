/*
 * Holds a mutable snapshot of one scanned access point for a list row. It copies from an
 * AccessPoint and can also take the connected ConnectAccessPoint's state. obtain() reuses a pooled
 * instance when one is spare, so each load starts by calling reset(), and no field from an earlier
 * use survives except listType. loadFrom classifies the point into an item kind and copies its
 * scan fields. loadDetail adds connection state on top of that. toConfig copies the scan fields
 * back out into a new AccessPoint.
 */
package com.zennora;

import android.net.NetworkInfo;
import android.support.v4.util.Pools;

/**
 * AccessPointItem.
 *数据的快照
 *对当前扫描结果的封装
 */
public class AccessPointItem {

    /**
     * Holds up to 60 spare items, guarded for use from several threads, which obtain() hands out
     * before creating new ones.
     */
    private static final Pools.SynchronizedPool<AccessPointItem> POOL = new Pools.SynchronizedPool<>(60);

    /** 列表中的记录类型 */
    public ItemType.ListType listType = ItemType.ListType.AP;
    public ItemType.Kind itemType;// 类型

    public String ssid;//ssid名字
    public String bssid;//bssid，即mac地址
    public int security;
    /**
     * -1 marks a point with no saved configuration; reset() restores it and hasNetworkId() tests
     * against it.
     */
    public int networkId = -1;//Android系统特有的id
    public int rssi = 0;//信号强度
    /**
     * Copied from the point's tag in loadFrom and loadDetail; isShareable() allows sharing only
     * when it is 0.
     */
    protected int shareCount;
    public WifiConstants.WifiType wifiType = WifiConstants.WifiType.UNKNOWN;
    public int localConnectCount;
    public NetworkInfo.DetailedState detailedState;//记录联网状态
    public WifiConstants.ResultCode apCheckResult = WifiConstants.ResultCode.UNKNOWN;//联网检查结果

    /**
     * A pooled item keeps its previous fields until reset() or a load runs, so callers must load
     * it before use.
     */
    public static AccessPointItem obtain() {
        AccessPointItem item = POOL.acquire();
        if (item != null) {
            return item;
        }
        return new AccessPointItem();
    }

    public AccessPointItem() {
        reset();
    }

    /**
     * Free wifi is checked first, so a free network becomes ZOOMY whatever its wifi type. If no
     * branch matches, itemType stays UNKOWN from reset(). getWifiType() must be non-null here,
     * since equals is called on it.
     */
    public void loadFrom(AccessPoint ap) {
        reset();
        if(ap.isFreeWifi()){
            itemType = ItemType.Kind.ZOOMY;
        }else if(ap.getWifiType().equals(WifiConstants.WifiType.OPEN_WIFI)){
            itemType = ItemType.Kind.OPEN;
        }else if(ap.getWifiType().equals(WifiConstants.WifiType.PASSWORD_WIFI)){
            itemType = ItemType.Kind.PASSWORD;
        }
        this.ssid = ap.getSsid();
        this.bssid = ap.getBssid();
        this.security = ap.getSecurity();
        this.networkId = ap.getNetworkId();
        this.rssi = ap.getRssi();
        this.wifiType = ap.getWifiType();
        this.localConnectCount = ap.getConnectCount();
        this.shareCount = ap.getApTag();
    }

    /**
     * loadFrom resets everything, so detail and check result are filled in afterwards.
     */
    public void loadDetail(ConnectAccessPoint connectAP) {
        loadFrom(connectAP);
        this.detailedState = connectAP.getDetailedState();
        this.apCheckResult = connectAP.getApCheckResult();
        this.shareCount = connectAP.getApTag();
    }

    /**
     * Restores the defaults that the checks below depend on: empty ssid and bssid, networkId -1,
     * UNKNOWN kind, type and result, and no detail. listType is not touched, so a list marker set
     * on an item survives a reset.
     */
    public void reset() {
        itemType = ItemType.Kind.UNKOWN;
        ssid = "";
        bssid = "";
        security = 0;
        networkId = -1;
        rssi = 0;
        shareCount = 0;
        wifiType = WifiConstants.WifiType.UNKNOWN;
        localConnectCount = 0;
        detailedState = null;
        apCheckResult = WifiConstants.ResultCode.UNKNOWN;
    }

    /**
     * Builds a new AccessPoint from the scan fields only; item kind, share count, detail state and
     * check result are not carried over.
     */
    public AccessPoint toConfig() {
        AccessPoint config = new AccessPoint();
        config.setSsid(this.ssid);
        config.setBssid(this.bssid);
        config.setSecurity(this.security);
        config.setNetworkId(this.networkId);
        config.setRssi(this.rssi);
        config.setWifiType(this.wifiType);
        config.setConnectCount(this.localConnectCount);
        return config;
    }

    /**
     * True only for a PASSWORD_WIFI item whose tag was 0; the same item with tag 1 gives false.
     */
    public boolean isShareable(){
        LogUtil.logDebugWithTag("csc","isShareAvaliable" + shareCount);
        return shareCount == 0 && wifiType.equals(WifiConstants.WifiType.PASSWORD_WIFI);
    }

    public boolean isPassword() {
        return ItemType.Kind.PASSWORD.equals(itemType);
    }

    public boolean isZoomy() {
        return ItemType.Kind.ZOOMY.equals(itemType);
    }

    public boolean isOpen() {
        return ItemType.Kind.OPEN.equals(itemType);
    }

    public boolean hasNetworkId() {
        return -1 !=networkId;
    }

    /**
     * Detail counts as present exactly when detailedState is non-null; both clearDetail() and
     * reset() null it.
     */
    public boolean hasDetail(){
        return detailedState != null;
    }

    /**
     * Keeps the scan fields and itemType, so a row the manager has marked ZOOMY stays ZOOMY after
     * its detail is cleared.
     */
    public void clearDetail(){
        this.detailedState = null;
        this.apCheckResult = WifiConstants.ResultCode.UNKNOWN;
    }

    @Override
    public String toString() {
        return "AccessPointItem{" +
                ", listType=" + listType +
                ", itemType=" + itemType +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", security=" + security +
                ", networkId=" + networkId +
                ", rssi=" + rssi +
                ", wifiType=" + wifiType +
                ", localConnectCount=" + localConnectCount +
                ", detailedState=" + detailedState +
                ", apCheckResult=" + apCheckResult +
                '}';


    }
}
