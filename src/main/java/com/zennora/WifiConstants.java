/*
 * Shared constants for the Wi-Fi code: timings in milliseconds, the security, network type and
 * result-code enums, and preference key names. Each enum writes its name to a Parcel and reads it
 * back with valueOf, so renaming a constant breaks reading parcels written before, while
 * reordering does not. Elsewhere, ordinals are used directly, as in AccessPoint's parcel,
 * BaseAccessPoint's security field and ModeEvent's type, so the order of the constants matters
 * there too.
 */
package com.zennora;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiConstants 
{
    /**
     * Thirty minutes: 1000 × 60 × 30 = 1,800,000 ms.
     */
    public static final Long WIFI_LIST_INTERVAL = 1000 * 60 * 30L;

    /**
     * Thirty seconds.
     */
    public static final Long CHECK_TIMEOUT = 30000L;

    /**
     * This field is not final, so code can change it at runtime.
     */
    public static String LOG_TAG = "WifiKernel";

    /**
     * How long the speed test runs, 10 seconds.
     */
    public static final long TEST_SPEED_TIME = 10000L;

    public enum SecurityType implements Parcelable {
        /**
         * Ordinal 0, the value BaseAccessPoint.reset stores in security.
         */
        UNKNOWN,
        WPA,
        WPA2,
        WPA_WPA2;
        public static final Creator<SecurityType> CREATOR =
                new Creator<SecurityType>() {
                    @Override
                    public SecurityType createFromParcel(Parcel in) {
                        // valueOf throws IllegalArgumentException for a name that matches no
                        // constant and NullPointerException for a null string; the same holds for
                        // the other two enums.
                        return SecurityType.valueOf(in.readString());
                    }
                    @Override
                    public SecurityType[] newArray(int size) {
                        return new SecurityType[size];
                    }
                };

        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name());
        }
    }

    /**
     * AccessPoint.isFreeWifi treats ZOOMY_WIFI, AIRPORT_WIFI, WIFI_ID_WIFI, DOWNLOAD_PASSWORD_WIFI
     * and FREE_NET_WIFI as free.
     */
    public enum WifiType implements Parcelable
    {
        /**
         * Default type for a new or reset AccessPoint.
         */
        UNKNOWN,
        ZOOMY_WIFI,
        AIRPORT_WIFI,
        WIFI_ID_WIFI,
        OPEN_WIFI,
        PASSWORD_WIFI,
        DOWNLOAD_PASSWORD_WIFI,
        FREE_NET_WIFI;

        public static final Creator<WifiType> CREATOR =
                new Creator<WifiType>()
                {
                    @Override
                    public WifiType createFromParcel(Parcel in)
                    {
                        return WifiType.valueOf(in.readString());
                    }
                    @Override
                    public WifiType[] newArray(int size)
                    {
                        return new WifiType[size];
                    }
                };

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(name());
        }
    }

    /**
     * ModeEvent compares its type with the ordinals of SUCCESS, 1, and LOGIN, 3, so inserting a
     * constant before them changes which codes set its flags.
     */
    public enum ResultCode implements Parcelable
    {
        UNKNOWN,
        SUCCESS,
        FAIL,
        LOGIN,
        TIMEOUT;

        public static final Creator<ResultCode> CREATOR =
                new Creator<ResultCode>()
                {
                    @Override
                    public ResultCode createFromParcel(Parcel in)
                    {
                        return ResultCode.valueOf(in.readString());
                    }
                    @Override
                    public ResultCode[] newArray(int size)
                    {
                        return new ResultCode[size];
                    }
                };

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(name());
        }
    }

    /**
     * Key names for stored preferences. These fields are not final, so they can be reassigned;
     * WifiSdk.init writes the app token under appToken.
     */
    public static class PrefKeys
    {
        public static String debugMode = "debug_mode";
        public static String freeWifiFunctionOpen = "is_free_wifi_function_open";
        public static String freeWifiTime = "free_wifi_time";
        public static String wifiStatisticUid = "wifi_statistic_uid";
        public static String lastGetWifiListTime = "last_get_wifi_list_time";
        public static String freeWifiInnerAdPage = "free_wifi_inner_ad_page";
        public static String appToken = "app_token";
        public static String wifiUid = "wifi_uid";
        public static String lastAutoConnectTime = "last_auto_connect_time";
        public static String lastCheckDbSpaceTime = "last_check_db_space_time";
        public static String lastUserConnectActionTime = "last_user_connect_action_time";
        public static String lastFindFreeWifiTime = "last_find_freewifi_time";
        public static String lastRequestFreeWifiTime = "last_request_freewifi_time";
        public static String AB_VERSION = "ab_version";
        public static String TEST_SPEED_URL = "test_speed_url";
        public static String LAST_SCAN_TIME = "last_scan_time";
        public static String LAST_SCAN_SSID_TIME = "last_scan_ssid_time";
        public static String LAST_GET_WIFI_PASSWORD_TIME = "last_get_wifi_password_time";
        public static String ID_TOKEN = "id_token";
    }
}
