/*
 * Gson-serialized snapshot of one stored access point built from an APEntity; each field's JSON
 * key comes from its SerializedName. The constructor turns entity booleans into 0 or 1, copies the
 * password and location, and adds the logged-in email from preferences and the device id. The SSID
 * goes through the base-class setter, so it is stored hex-encoded.
 */
package com.zennora;

import com.google.gson.annotations.SerializedName;
import com.obnelio.wifilib.database.store.APEntity;

public class AccessPointBean extends BaseApInfo
{
    @SerializedName(value = "rssi")
    public Integer rssi;

    @SerializedName(value = "pwd")
    public String password;

    @SerializedName(value = "ip")
    public Integer ipAddress;

    @SerializedName(value = "mac_address")
    public String macAddress;

    @SerializedName(value = "link_speed")
    public Integer linkSpeed;

    @SerializedName(value = "network_id")
    public Integer networkId;

    @SerializedName(value = "hidden")
    public Integer hidden;

    @SerializedName(value = "security_level")
    public Integer securityLevel;

    @SerializedName(value = "is_valid")
    public Integer isValid;

    @SerializedName(value = "up_type")
    public Integer upType;

    @SerializedName(value = "action_time")
    public Long actionTime;

    /**
     * Holds the entity's apTag; toString labels it apTag.
     */
    @SerializedName(value = "is_share")
    public Integer isShare;

    /**
     * The constructor never sets this field, so it stays null unless something assigns it
     * directly.
     */
    @SerializedName(value = "category")
    public Integer category;

    @SerializedName(value = "latitude")
    public Double latitude;

    @SerializedName(value = "longitude")
    public Double longitude;

    @SerializedName(value="emailSsid")
    public String emailSsid;

    @SerializedName(value = "share_flag")
    public Integer shareFlag;

    @SerializedName(value = "deviceId")
    public String deviceId;

    public AccessPointBean(){}

    /**
     * A null entity gives an object with every field null, shareFlag included, because all
     * assignments sit inside the null check.
     */
    public AccessPointBean(APEntity apEntity, Integer shareFlag)
    {
        if ( apEntity!= null)
        {
            // Falls back to an empty string when no login email is stored.
            emailSsid = Prefs.getStringPref("login_email_id", "");

            rssi = apEntity.getRssi();

            password = apEntity.getPassword();

            ipAddress = apEntity.getIpAddress();

            macAddress = apEntity.getMacAddress();

            linkSpeed = apEntity.getLinkSpeed();

            networkId = apEntity.getNetworkId();

            // true becomes 1 and false becomes 0; upType below uses the same mapping for manually
            // added networks.
            hidden = apEntity.getHidden() ? 1 : 0;

            securityLevel = apEntity.getSecurity();

            isValid = apEntity.getIsValid();

            upType = apEntity.getManualAdd() ? 1 : 0;

            // Uses the setter, so the JSON ssid holds the hex form of the UTF-8 bytes, while bssid
            // below is stored as plain text.
            setSsid(apEntity.getSSID());

            bssid = apEntity.getBSSID();

            actionTime = apEntity.getPwdOrValidModifiedTime();

            isShare = apEntity.getApTag();

            latitude = apEntity.getLatitude();
            longitude = apEntity.getLongitude();
            this.shareFlag = shareFlag;

            deviceId = CommonUtils.getDeviceId(AppContext.getAppContext());
        }

    }

    @Override
    public String toString()
    {
        // Prints securityLevel as security and isShare as apTag, and leaves out the SSID and the
        // email.
        return "AccessPointBean{" +
                "rssi=" + rssi +
                ", password='" + password + '\'' +
                ", ipAddress=" + ipAddress +
                ", macAddress='" + macAddress + '\'' +
                ", linkSpeed=" + linkSpeed +
                ", networkId=" + networkId +
                ", hidden=" + hidden +
                ", security=" + securityLevel +
                ", isValid=" + isValid +
                ", upType=" + upType +
                ", actionTime=" + actionTime +
                ", apTag=" + isShare +
                ", category=" + category +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", share_flag=" + shareFlag +
                ", deviceId=" + deviceId +
                '}';
    }
}
