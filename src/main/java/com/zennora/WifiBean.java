package com.zennora;

/**
 * One traffic session of a free wifi the app connected: a row of WifiRecordDao. The times are
 * epoch milliseconds as text; an empty logout time marks a session still open.
 */
public class WifiBean {
    private long id;
    private String ssid;
    private String bssid;
    private String loginTime;
    private String logoutTime;
    /**
     * Total rx+tx bytes of the device at login; traffic is the bytes used until logout.
     */
    private long startTraffic;
    private long traffic;
    private int abVersion;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(String logoutTime) {
        this.logoutTime = logoutTime;
    }

    public long getStartTraffic() {
        return startTraffic;
    }

    public void setStartTraffic(long startTraffic) {
        this.startTraffic = startTraffic;
    }

    public long getTraffic() {
        return traffic;
    }

    public void setTraffic(long traffic) {
        this.traffic = traffic;
    }

    public int getAbVersion() {
        return abVersion;
    }

    public void setAbVersion(int abVersion) {
        this.abVersion = abVersion;
    }
}
