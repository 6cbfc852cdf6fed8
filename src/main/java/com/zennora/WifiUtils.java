/*
 * Static, stateless helpers for Wi-Fi values. stripQuotes turns the quoted SSIDs the platform
 * reports into plain text, and the SSID checks build on it. The two security methods read a saved
 * configuration's bits or a scan result's capability text into the same ordinals, and the state
 * and signal methods map platform values onto coarser ones.
 */
package com.zennora;

import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * Checks and conversions on SSIDs, BSSIDs, passwords, network ids and signal levels. Security is
 * the ordinal of WifiConstants.SecurityType: 0 is an open network, the others need a password.
 */
public class WifiUtils {

    public static String stripQuotes(String ssid) {
        if (ssid == null) {
            return "";
        }
        // Only a surrounding pair is removed: "\"Home\"" gives Home, while a lone quote of length
        // 1 or an unquoted name is returned as it is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isValidSsid(String ssid) {
        String plain = stripQuotes(ssid);
        // UNKNOWN_SSID is compared against the raw argument, while the emptiness and "0x" checks
        // use the unquoted text.
        return !TextUtils.isEmpty(plain) && !WifiManager.UNKNOWN_SSID.equals(ssid) && !"0x".equals(plain);
    }

    public static boolean isValidBssid(String bssid) {
        // The pattern needs six hex pairs joined by colons, as in 00:11:22:33:44:01; two fixed
        // addresses are refused even though they match it.
        return bssid != null && bssid.matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}")
                && !"00:00:00:00:00:00".equals(bssid) && !"02:00:00:00:00:00".equals(bssid);
    }

    public static boolean isSameSsid(String ssid, String other) {
        // Only the first argument must be valid, so two nulls give false, because null strips to
        // an empty, invalid SSID.
        return isValidSsid(ssid) && stripQuotes(ssid).equals(stripQuotes(other));
    }

    public static boolean isConnectedWithValidBssid(WifiInfo info) {
        // A network id of -1 means no configured network is in use.
        return info != null && info.getNetworkId() != -1 && isValidBssid(info.getBSSID());
    }

    /** WPA-PSK passphrases have 8 to 63 characters. */
    public static boolean isValidWpaPassword(String password) {
        return password != null && password.length() >= 8 && password.length() <= 63;
    }

    /** An open network needs no password; the others need a valid WPA passphrase. */
    public static boolean isValidPasswordForType(int security, String password) {
        return security == WifiConstants.SecurityType.UNKNOWN.ordinal() || isValidWpaPassword(password);
    }

    public static boolean isValidNetworkId(int networkId) {
        return networkId != -1;
    }

    public static int getConfigSecurityType(WifiConfiguration config) {
        // Without WPA_PSK key management, the protocol bits are not read and the result is the
        // open type.
        if (!config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return WifiConstants.SecurityType.UNKNOWN.ordinal();
        }
        boolean rsn = config.allowedProtocols.get(WifiConfiguration.Protocol.RSN);
        boolean wpa = config.allowedProtocols.get(WifiConfiguration.Protocol.WPA);
        if (rsn && wpa) {
            return WifiConstants.SecurityType.WPA_WPA2.ordinal();
        }
        // RSN alone, or a WPA_PSK configuration with neither protocol bit set, counts as WPA2.
        return wpa ? WifiConstants.SecurityType.WPA.ordinal() : WifiConstants.SecurityType.WPA2.ordinal();
    }

    /** The security of a scan result, from its capabilities such as "[WPA2-PSK-CCMP][ESS]". */
    public static int getScanSecurityType(String capabilities) {
        boolean wpa2 = capabilities != null && (capabilities.contains("WPA2") || capabilities.contains("RSN"));
        // "[WPA2-PSK-CCMP][ESS]" contains WPA2 but no "WPA-" and gives WPA2;
        // "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" sets both flags and gives WPA_WPA2; WEP counts as WPA;
        // "[ESS]" gives the open type.
        boolean wpa = capabilities != null && capabilities.matches(".*WPA-.*|.*WEP.*");
        if (wpa2 && wpa) {
            return WifiConstants.SecurityType.WPA_WPA2.ordinal();
        }
        if (wpa2) {
            return WifiConstants.SecurityType.WPA2.ordinal();
        }
        return wpa ? WifiConstants.SecurityType.WPA.ordinal() : WifiConstants.SecurityType.UNKNOWN.ordinal();
    }

    public static NetworkInfo.State toNetworkState(NetworkInfo.DetailedState detailedState) {
        if (detailedState == null) {
            return NetworkInfo.State.UNKNOWN;
        }
        switch (detailedState) {
            case CONNECTING:
            case AUTHENTICATING:
            case OBTAINING_IPADDR:
            case VERIFYING_POOR_LINK:
            case CAPTIVE_PORTAL_CHECK:
                return NetworkInfo.State.CONNECTING;
            case CONNECTED:
                return NetworkInfo.State.CONNECTED;
            case SUSPENDED:
                return NetworkInfo.State.SUSPENDED;
            case DISCONNECTING:
                return NetworkInfo.State.DISCONNECTING;
            // States not listed, such as IDLE, SCANNING, FAILED or BLOCKED, report DISCONNECTED.
            default:
                return NetworkInfo.State.DISCONNECTED;
        }
    }

    /** Signal bars 0 to 3. */
    public static int rssiToBars(int rssi) {
        return WifiManager.calculateSignalLevel(rssi, 4);
    }

    /** Two percent per dBm above -100 dBm, full from -50 dBm. */
    public static int rssiToPercent(int rssi) {
        // For example, -70 dBm gives 2 × 30 = 60; -45 dBm gives 110, capped at 100; -110 dBm gives
        // -20, raised to 0.
        return Math.min(100, Math.max(0, 2 * (rssi + 100)));
    }

    public static int plusOne(int value) {
        return value + 1;
    }
}
