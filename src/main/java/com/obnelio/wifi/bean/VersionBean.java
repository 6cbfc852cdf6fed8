package com.obnelio.wifi.bean;

/**
 * Reply of the update check: ret 200 on success, msg the latest versionCode.
 */
public class VersionBean {
    public int ret;
    public int msg;

    @Override
    public String toString() {
        return "VersionBean{ret=" + ret + ", msg=" + msg + '}';
    }
}
