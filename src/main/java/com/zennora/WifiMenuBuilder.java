/*
 * Chooses which of four cached menu items apply to a network and wraps them in a ShareListDialog.
 * loadMenuItems fills a static map once, keyed by ids 0 to 3. buildMenu picks entries by id
 * according to whether the network has details, its wifiType and whether it has a network id, and
 * ShareListDialog later acts on those same ids. The order of the list built here is the order
 * shown.
 */
package com.zennora;

import android.content.Context;
import android.net.NetworkInfo;

import com.obnelio.wifi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WifiMenuBuilder {
    /**
     * The map is created lazily on the first buildMenu call and never rebuilt, so labels stay as
     * resolved from the context used that first time.
     */
    private static HashMap<Integer, MenuItem> menuItems;

    public static final class MenuItem {
        public int id;
        public int iconRes;
        public String label;
    }

    public static ShareListDialog buildMenu(Context context, AccessPointItem info) {
        if (info == null) {
            // A null network yields no dialog, so callers must check the result before calling
            // show.
            return null;
        }
        ArrayList<MenuItem> items = new ArrayList<>();
        WifiConnectManager connectManager = WifiSdk.getConnectManager();
        try {
            loadMenuItems(context);
            // Networks with details get id 3 first, then an optional id 1, then id 2. For example,
            // a secured, unsaved, unconnected network gets 3, 1, 2, while a connected one gets 3,
            // 2.
            if (info.hasDetail()) {
                items.add(menuItems.get(3));
                NetworkInfo.State state = WifiUtils.toNetworkState(info.detailedState);
                // Security 0 skips id 1. The saved-network lookup key is the SSID and the BSSID
                // joined with no separator.
                if (info.security != 0 && !connectManager.hasSavedAp(info.ssid + info.bssid) && state != NetworkInfo.State.CONNECTED) {
                    items.add(menuItems.get(1));
                }
                items.add(menuItems.get(2));
            } else {
                switch (info.wifiType) {
                    case ZOOMY_WIFI:
                        // The five passwordless types share one rule: id 0, plus id 2 when a
                        // network id is saved.
                        items.add(menuItems.get(0));
                        if (info.hasNetworkId()) {
                            items.add(menuItems.get(2));
                            break;
                        }
                        break;
                    case FREE_NET_WIFI:
                        items.add(menuItems.get(0));
                        if (info.hasNetworkId()) {
                            items.add(menuItems.get(2));
                            break;
                        }
                        break;
                    case AIRPORT_WIFI:
                        items.add(menuItems.get(0));
                        if (info.hasNetworkId()) {
                            items.add(menuItems.get(2));
                            break;
                        }
                        break;
                    case WIFI_ID_WIFI:
                        items.add(menuItems.get(0));
                        if (info.hasNetworkId()) {
                            items.add(menuItems.get(2));
                            break;
                        }
                        break;
                    case OPEN_WIFI:
                        items.add(menuItems.get(0));
                        if (info.hasNetworkId()) {
                            items.add(menuItems.get(2));
                            break;
                        }
                        break;
                    case PASSWORD_WIFI:
                        // Password networks list id 2 first when a network id is saved, then 3, 0
                        // and 1; for example, a saved one gets 2, 3, 0, 1.
                        if (info.hasNetworkId()) {
                            items.add(menuItems.get(2));
                        }
                        items.add(menuItems.get(3));
                        items.add(menuItems.get(0));
                        items.add(menuItems.get(1));
                        break;
                    case DOWNLOAD_PASSWORD_WIFI:
                        // Download-type networks differ from password ones only by omitting id 3:
                        // 2 when saved, then 0 and 1.
                        if (info.hasNetworkId()) {
                            items.add(menuItems.get(2));
                        }
                        items.add(menuItems.get(0));
                        items.add(menuItems.get(1));
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the items added so far are still shown, so a failure
            // can leave a short or empty menu. A wifiType matched by no case also leaves the list
            // empty.
            e.printStackTrace();
        }
        // The title uses the SSID with quotes stripped, while ShareListDialog's connect calls use
        // info.ssid as stored.
        return new ShareListDialog(context, WifiUtils.stripQuotes(info.ssid), items, info);
    }

    private static void loadMenuItems(Context context) {
        if (menuItems == null) {
            menuItems = new HashMap<>();
            MenuItem menuItem1 = new MenuItem();
            menuItem1.id = 0;
            menuItem1.iconRes = R.drawable.hr;
            menuItem1.label = context.getResources().getString(R.string.ie);
            menuItems.put(Integer.valueOf(menuItem1.id), menuItem1);
            MenuItem menuItem2 = new MenuItem();
            menuItem2.id = 1;
            menuItem2.iconRes = R.drawable.ju;
            menuItem2.label = context.getResources().getString(R.string.fi);
            menuItems.put(Integer.valueOf(menuItem2.id), menuItem2);
            MenuItem menuItem3 = new MenuItem();
            menuItem3.id = 2;
            menuItem3.iconRes = R.drawable.ii;
            menuItem3.label = context.getResources().getString(R.string.em);
            menuItems.put(Integer.valueOf(menuItem3.id), menuItem3);
            MenuItem menuItem4 = new MenuItem();
            menuItem4.id = 3;
            menuItem4.iconRes = R.drawable.ma;
            menuItem4.label = context.getResources().getString(R.string.h4);
            menuItems.put(Integer.valueOf(menuItem4.id), menuItem4);
        }
    }
}
