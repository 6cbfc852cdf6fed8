/*
 * Holds one row of the APENTITY table as a mutable bean. APEntityDao.readEntity builds instances
 * through the full constructor or fills an existing one through the setters, and bindValues reads
 * them back through the getters when inserting or updating. The BSSID field is the table's primary
 * key and the value the DAO returns as the entity's key, so two instances with the same BSSID map
 * to the same row. No getter or setter checks its value, so the only null and type rules are in
 * the table definition and the DAO.
 */
package com.obnelio.wifilib.database.store;

public class APEntity {

    /**
     * Primary key. bindValues binds it without a null check, and Android's bindString rejects a
     * null value, so it must be set before an insert or update.
     */
    private String BSSID;
    /**
     * SSID, password, macAddress and language are the only fields that may stay null. The DAO
     * skips binding them when null, so their columns get SQL NULL, and a NULL column is read back
     * as null.
     */
    private String SSID;
    private int rssi;
    private int security;
    private int pskType;
    private String password;
    private String macAddress;
    private int networkId;
    private int ipAddress;
    private int linkSpeed;
    /**
     * Boolean fields are stored as INTEGER 1 or 0 and read back as true for any non-zero value.
     */
    private boolean hidden;
    private boolean manualAdd;
    /**
     * Coordinates are stored as REAL NOT NULL, so an unset location is saved as 0.0 rather than as
     * absent.
     */
    private double latitude;
    private double longitude;
    private String language;
    private boolean hasUpload;
    /**
     * The time fields are longs stored in INTEGER NOT NULL columns; the code gives them no unit,
     * and an unset time is saved as 0.
     */
    private long lastUploadTime;
    private boolean pwdOrValidHasModified;
    private long pwdOrValidModifiedTime;
    private long lastDownloadTime;
    private int apTag;
    private boolean isNewPasswordForEvent;
    private int category;
    private int localConnectCount;
    /**
     * Kept as an int rather than a boolean, so whatever number is set is stored and read back
     * unchanged through getInt, with no folding to 0 or 1.
     */
    private int isValid;

    public APEntity() {
    }

    /**
     * Sets only the key. Every other field keeps its Java default (0, 0.0, false or null), and
     * those defaults are what an insert of this instance writes.
     */
    public APEntity(String BSSID) {
        this.BSSID = BSSID;
    }

    /**
     * Parameter order is the column order: readEntity passes cursor values offset+0 through
     * offset+24 positionally. Moving a parameter here without changing that call would quietly put
     * values into the wrong fields; for example, swapping rssi and security would store each in
     * the other.
     */
    public APEntity(String BSSID, String SSID, int rssi, int security, int pskType, String password, String macAddress, int networkId, int ipAddress, int linkSpeed, boolean hidden, boolean manualAdd, double latitude, double longitude, String language, boolean hasUpload, long lastUploadTime, boolean pwdOrValidHasModified, long pwdOrValidModifiedTime, long lastDownloadTime, int apTag, boolean isNewPasswordForEvent, int category, int localConnectCount, int isValid) {
        this.BSSID = BSSID;
        this.SSID = SSID;
        this.rssi = rssi;
        this.security = security;
        this.pskType = pskType;
        this.password = password;
        this.macAddress = macAddress;
        this.networkId = networkId;
        this.ipAddress = ipAddress;
        this.linkSpeed = linkSpeed;
        this.hidden = hidden;
        this.manualAdd = manualAdd;
        this.latitude = latitude;
        this.longitude = longitude;
        this.language = language;
        this.hasUpload = hasUpload;
        this.lastUploadTime = lastUploadTime;
        this.pwdOrValidHasModified = pwdOrValidHasModified;
        this.pwdOrValidModifiedTime = pwdOrValidModifiedTime;
        this.lastDownloadTime = lastDownloadTime;
        this.apTag = apTag;
        this.isNewPasswordForEvent = isNewPasswordForEvent;
        this.category = category;
        this.localConnectCount = localConnectCount;
        this.isValid = isValid;
    }

    public int getApTag() {
        return this.apTag;
    }

    public String getBSSID() {
        return this.BSSID;
    }

    public int getCategory() {
        return this.category;
    }

    /**
     * Boolean getters use the get prefix rather than is, and APEntityDao calls them by these
     * names.
     */
    public boolean getHasUpload() {
        return this.hasUpload;
    }

    public boolean getHidden() {
        return this.hidden;
    }

    public int getIpAddress() {
        return this.ipAddress;
    }

    public boolean getIsNewPasswordForEvent() {
        return this.isNewPasswordForEvent;
    }

    public int getIsValid() {
        return this.isValid;
    }

    public String getLanguage() {
        return this.language;
    }

    public long getLastDownloadTime() {
        return this.lastDownloadTime;
    }

    public long getLastUploadTime() {
        return this.lastUploadTime;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public int getLinkSpeed() {
        return this.linkSpeed;
    }

    public int getLocalConnectCount() {
        return this.localConnectCount;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public boolean getManualAdd() {
        return this.manualAdd;
    }

    public int getNetworkId() {
        return this.networkId;
    }

    public String getPassword() {
        return this.password;
    }

    public int getPskType() {
        return this.pskType;
    }

    public boolean getPwdOrValidHasModified() {
        return this.pwdOrValidHasModified;
    }

    public long getPwdOrValidModifiedTime() {
        return this.pwdOrValidModifiedTime;
    }

    public int getRssi() {
        return this.rssi;
    }

    public String getSSID() {
        return this.SSID;
    }

    public int getSecurity() {
        return this.security;
    }

    public void setApTag(int apTag) {
        this.apTag = apTag;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setHasUpload(boolean hasUpload) {
        this.hasUpload = hasUpload;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setIpAddress(int ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setIsNewPasswordForEvent(boolean isNewPasswordForEvent) {
        this.isNewPasswordForEvent = isNewPasswordForEvent;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastDownloadTime(long lastDownloadTime) {
        this.lastDownloadTime = lastDownloadTime;
    }

    public void setLastUploadTime(long lastUploadTime) {
        this.lastUploadTime = lastUploadTime;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLinkSpeed(int linkSpeed) {
        this.linkSpeed = linkSpeed;
    }

    public void setLocalConnectCount(int localConnectCount) {
        this.localConnectCount = localConnectCount;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setManualAdd(boolean manualAdd) {
        this.manualAdd = manualAdd;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPskType(int pskType) {
        this.pskType = pskType;
    }

    public void setPwdOrValidHasModified(boolean pwdOrValidHasModified) {
        this.pwdOrValidHasModified = pwdOrValidHasModified;
    }

    public void setPwdOrValidModifiedTime(long pwdOrValidModifiedTime) {
        this.pwdOrValidModifiedTime = pwdOrValidModifiedTime;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public void setSecurity(int security) {
        this.security = security;
    }
}
