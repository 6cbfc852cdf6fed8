package com.obnelio.wifi.login.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListSortUtils {

    /**
     * A copy of the list, most used network first; equal counts keep their order.
     */
    public static List<MyWifiBean.WifiListBean> getSortLists(List<MyWifiBean.WifiListBean> list) {
        List<MyWifiBean.WifiListBean> sorted = new ArrayList<MyWifiBean.WifiListBean>(list);
        Collections.sort(sorted, new Comparator<MyWifiBean.WifiListBean>() {
            @Override
            public int compare(MyWifiBean.WifiListBean a, MyWifiBean.WifiListBean b) {
                return Integer.compare(b.count, a.count);
            }
        });
        return sorted;
    }
}
