/*
 * Backs a ListView with a replaceable list of MyWifiBean.WifiListBean entries. It inflates
 * my_wifi_item rows only when no recycled view is given, and fills the name and detail text on
 * every bind.
 */
package com.zennora;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.login.bean.MyWifiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the "my Wi-Fi" list: the network's name, whether it is shared and how often it was used.
 */
public class MyWifiListAdapter extends BaseAdapter {
    private List<MyWifiBean.WifiListBean> wifiList = new ArrayList<MyWifiBean.WifiListBean>();

    public void setWifiList(List<MyWifiBean.WifiListBean> wifiList) {
        // The list reference is stored as given and no change is signalled, so the list view
        // refreshes only after notifyDataSetChanged.
        this.wifiList = wifiList;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public MyWifiBean.WifiListBean getItem(int position) {
        return wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow positions rather than entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with attachToRoot false lets the ListView add the row itself, while parent
            // still supplies the layout params.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_wifi_item, parent, false);
        }
        MyWifiBean.WifiListBean bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.my_wifi_ssid)).setText(bean.ssid);
        // The shared or not-shared word is resolved first, then passed with the count as the
        // format arguments of my_wifi_detail.
        String shared = parent.getContext().getString(bean.isShare ? R.string.my_wifi_shared : R.string.my_wifi_not_shared);
        ((TextView) convertView.findViewById(R.id.my_wifi_detail)).setText(parent.getContext().getString(R.string.my_wifi_detail, shared, bean.count));
        return convertView;
    }
}
