package com.zennora;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The device's Wi-Fi for tests: Robolectric's WifiManager plus the broadcasts the system sends
 * when scans finish and the connection changes.
 */
public class WifiDevice {
    public final Application app = RuntimeEnvironment.getApplication();
    public final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    public WifiDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static ScanResult network(String ssid, String bssid, String capabilities, int level) {
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, level, 2437);
    }

    /** Saves a WPA2 network, as the system settings would; returns its network id. */
    public int saveNetwork(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        return wifiManager.addNetwork(config);
    }

    /** A scan finishes with these results. */
    public void scan(ScanResult... results) {
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /**
     * Scans again, as the device does every few seconds, until the condition holds: a scan still
     * being handled on the pool may finish after a newer one and show its older list.
     */
    public void scanUntil(Callable<Boolean> condition, ScanResult... results) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            if (i % 40 == 0) {
                scan(results);
            }
            Thread.sleep(25);
            idle();
        }
        await(condition);
    }

    public void setWifiEnabled(boolean enabled) {
        wifiManager.setWifiEnabled(enabled);
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
    }

    /** The link to the network reaches the given state. */
    public void linkState(String ssid, String bssid, int networkId, NetworkInfo.DetailedState state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setSupplicantState(state == NetworkInfo.DetailedState.CONNECTED ? SupplicantState.COMPLETED : SupplicantState.ASSOCIATING);
        shadowOf(wifiManager).setConnectionInfo(info);
        boolean connected = state == NetworkInfo.DetailedState.CONNECTED;
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
        shadowOf(networkInfo).setExtraInfo("\"" + ssid + "\"");
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo));
    }

    /** The access point refuses the password. */
    public void authenticationFails(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(wifiManager).setConnectionInfo(info);
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on pool threads posts back to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        if (!condition.call()) {
            throw new AssertionError("condition not reached");
        }
    }
}
