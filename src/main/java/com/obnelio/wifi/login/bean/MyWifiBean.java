package com.obnelio.wifi.login.bean;

import java.util.List;

/**
 * The networks of the signed-in account, as the server answers them.
 */
public class MyWifiBean {
    public List<WifiListBean> data;

    public static class WifiListBean {
        public String ssid;
        /** How many times the account connected to it. */
        public int count;
        public boolean isShare;

        @Override
        public String toString() {
            return "WifiListBean{ssid=" + ssid + ", count=" + count + ", isShare=" + isShare + '}';
        }
    }
}
