package com.zennora;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's WifiManager as the app uses it. The first argument of the network calls is unused;
 * every caller passes null.
 */
public class WifiManagerWrapper {
    private final WifiManager wifiManager;

    public WifiManagerWrapper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        return configs == null ? new ArrayList<WifiConfiguration>() : configs;
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    /** Asks for a new scan, so the list follows the latest state. */
    public void refresh() {
        wifiManager.startScan();
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /** Removes every configuration of the SSID; true when one was removed. */
    public boolean removeNetwork(Object unused, String ssid) {
        boolean removed = false;
        for (WifiConfiguration config : getConfiguredNetworks()) {
            if (WifiUtils.isSameSsid(config.SSID, ssid) && wifiManager.removeNetwork(config.networkId)) {
                removed = true;
            }
        }
        if (removed) {
            wifiManager.saveConfiguration();
        }
        return removed;
    }

    /** Adds a configuration for the SSID; returns its network id, or -1 on failure. */
    public int addNetwork(Object unused, String ssid, String password, int security) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (security == WifiConstants.SecurityType.UNKNOWN.ordinal()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
            if (security != WifiConstants.SecurityType.WPA2.ordinal()) {
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            }
            if (security != WifiConstants.SecurityType.WPA.ordinal()) {
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            }
        }
        return wifiManager.addNetwork(config);
    }

    public boolean connectNetwork(Object unused, int networkId) {
        return wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
    }

    /** Turns Wi-Fi on or off. */
    public boolean setWifiEnabled(Object unused, boolean enabled) {
        return wifiManager.setWifiEnabled(enabled);
    }
}
