/*
 * Base class for Gson beans: the ssid JSON field holds the UTF-8 SSID in hex, and getSsid decodes
 * it back, while bssid stays plain text.
 */
package com.zennora;

import com.google.gson.annotations.SerializedName;


public class BaseApInfo
{
    @SerializedName(value = "ssid")
    private String ssid;

    public String getSsid()
    {
        return CommonUtils.hexToString(ssid);
    }

    public void setSsid(String ssid)
    {
        this.ssid = CommonUtils.stringToHex(ssid,"UTF-8");
    }

    @SerializedName(value = "bssid")
    public String bssid;
}
