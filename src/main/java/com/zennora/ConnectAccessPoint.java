package com.zennora;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import com.zennora.WifiConstants.ResultCode;

/**
 * The network the device is connecting or connected to: the access point with its detailed
 * state, the internet check result, whether the app started the connection, and when the session
 * started with the traffic counter at that time.
 */
public class ConnectAccessPoint extends AccessPoint {
    private NetworkInfo.DetailedState detailedState;
    private ResultCode apCheckResult = ResultCode.UNKNOWN;
    private boolean connectByApp;
    private long connectTime;
    private long connectTraffic;

    public NetworkInfo.DetailedState getDetailedState() {
        return detailedState;
    }

    public ResultCode getApCheckResult() {
        return apCheckResult;
    }

    public void setApCheckResult(ResultCode resultCode) {
        apCheckResult = resultCode;
    }

    /**
     * A null result leaves the check result at UNKNOWN.
     */
    public void updateState(NetworkInfo.DetailedState state, ResultCode resultCode) {
        detailedState = state;
        apCheckResult = resultCode == null ? ResultCode.UNKNOWN : resultCode;
    }

    /**
     * Takes the network from the connection info. The type, counts and the app's own flag start
     * over; the state and the check result stay for updateState.
     */
    public void updateFromWifiInfo(WifiInfo wifiInfo) {
        super.reset();
        connectByApp = false;
        ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());
        bssid = wifiInfo.getBSSID();
        networkId = wifiInfo.getNetworkId();
        setRssi(wifiInfo.getRssi());
    }

    public boolean isConnected() {
        return WifiUtils.toNetworkState(detailedState) == NetworkInfo.State.CONNECTED;
    }

    public boolean isConnectedAndChecked() {
        return isConnected() && apCheckResult == ResultCode.SUCCESS;
    }

    /**
     * Like AccessPointItem.isShareable: a password network nobody has shared yet.
     */
    public boolean isShareAvailable() {
        return apTag == 0 && WifiConstants.WifiType.PASSWORD_WIFI.equals(wifiType);
    }

    public boolean isConnectByApp() {
        return connectByApp;
    }

    public void setConnectByApp(boolean byApp) {
        connectByApp = byApp;
    }

    public void setConnectTime(long time) {
        connectTime = time;
    }

    public void setConnectTraffic(long traffic) {
        connectTraffic = traffic;
    }

    public void copyFrom(ConnectAccessPoint other) {
        super.copyFrom(other);
        detailedState = other.detailedState;
        apCheckResult = other.apCheckResult;
        connectByApp = other.connectByApp;
        connectTime = other.connectTime;
        connectTraffic = other.connectTraffic;
    }

    @Override
    public void reset() {
        super.reset();
        detailedState = null;
        apCheckResult = ResultCode.UNKNOWN;
        connectByApp = false;
        connectTime = 0;
        connectTraffic = 0;
    }

    @Override
    public String toString() {
        return "ConnectAccessPoint{" + super.toString() + ", detailedState=" + detailedState
                + ", apCheckResult=" + apCheckResult + ", connectByApp=" + connectByApp + '}';
    }
}
