/*
 * Builds and holds the ordered list of access point rows for one scan, and refreshes connection
 * details on it. buildItems sorts the scan results into four groups and puts the connected network
 * first. It adds an EMPTY marker row when no zoomy, open or saved network is found. It then
 * replaces the shared list's contents under a lock on the class. updateItem runs under that same
 * lock and copies the connected network's state onto matching rows while clearing it from the
 * rest. getItems returns the live shared list itself.
 */
package com.zennora;

import java.util.ArrayList;
import java.util.List;

public class AccessPointManager {

    /**
     * Created on the first build that finds nothing usable, then reused as the marker row by every
     * later such build.
     */
    private AccessPointItem emptyItem;

    /**
     * Its contents are replaced in place by buildItems, never reassigned, so a list obtained from
     * getItems sees later builds.
     */
    private volatile List<AccessPointItem> items = new ArrayList<AccessPointItem>();

    public List<AccessPointItem> getItems() {
        synchronized (AccessPointManager.class) {
            return items;
        }
    }

    /**
     * A null connectAP changes nothing. Every row whose ssid matches gets the connected detail and
     * is forced to ZOOMY. Every other row, the EMPTY marker included, has its detail cleared.
     */
    public void updateItem(final ConnectAccessPoint connectAP) {
        LogUtil.logDebugWithTag("csc", "updateItem");
        synchronized (AccessPointManager.class) {
            if (connectAP != null) {
                for (AccessPointItem item : items) {
                    if (WifiUtils.isSameSsid(item.ssid, connectAP.getSsid())) {
                        item.loadDetail(connectAP);
                        item.itemType = ItemType.Kind.ZOOMY;
                    } else {
                        item.clearDetail();
                    }
                }
            }
        }
    }

    public void buildItems(List<AccessPoint> results, ConnectAccessPoint connectedAP) {
        LogUtil.logDebugWithTag("csc", "buildItems");
        // This local list shadows the field; the shared one is only touched inside the lock at the
        // end.
        List<AccessPointItem> items = new ArrayList<AccessPointItem>();
        connectedAP.isValid();
        String connectAPSSID = connectedAP.getSsid();
        connectedAP.isConnectedAndChecked();
        List<AccessPointItem> zoomyItems = new ArrayList<>();
        List<AccessPointItem> openItems = new ArrayList<>();
        List<AccessPointItem> savedPasswordItems = new ArrayList<>();
        List<AccessPointItem> unsavedPasswordItems = new ArrayList<>();

        if (results != null && !results.isEmpty()) {
            for (AccessPoint ap : results) {

                AccessPointItem item = AccessPointItem.obtain();
                item.reset();
                item.loadFrom(ap);

                    // The connected network goes to the front of the ZOOMY group whatever its own
                    // kind. For example, if two free networks were already grouped, it becomes the
                    // first of three, and later free networks follow it.
                    if (WifiUtils.isSameSsid(ap.getSsid(), connectAPSSID)) {
                        LogUtil.logDebugWithTag("csc","equalssid");
                        LogUtil.logDebugWithTag("csc", "detail" + item.detailedState);
                        LogUtil.logDebugWithTag("csc", "detail" + connectedAP.getDetailedState());
                        item.loadDetail(connectedAP);
                        item.itemType = ItemType.Kind.ZOOMY;
                        LogUtil.logDebugWithTag("csc", "add to list");
                        zoomyItems.add(0, item);
                    } else {

                        // A row whose kind stayed UNKOWN passes all three checks and is left out
                        // of the list.
                        if (item.isOpen()) {
                            openItems.add(item);
                            continue;
                        }

                        if (item.isZoomy()) {
                            zoomyItems.add(item);
                            continue;
                        }

                        if (item.isPassword()) {
                            if(item.hasNetworkId()){
                                savedPasswordItems.add(item);
                            }else {
                                unsavedPasswordItems.add(item);
                            }
                            continue;
                        }

                    }
            }
        }

        // Unsaved password networks alone don't count as usable. With only those in the results,
        // the list becomes the EMPTY marker followed by them.
        if (zoomyItems.isEmpty() && savedPasswordItems.isEmpty() && openItems.isEmpty()) {
            if(emptyItem == null){
                emptyItem = new AccessPointItem();
                emptyItem.listType = ItemType.ListType.EMPTY;
            }
            items.add(emptyItem);
        }

        // Final order is ZOOMY (connected first), then open, then saved password, then unsaved
        // password.
        items.addAll(zoomyItems);
        items.addAll(openItems);
        items.addAll(savedPasswordItems);
        items.addAll(unsavedPasswordItems);

        synchronized (AccessPointManager.class) {
            this.items.clear();
            this.items.addAll(items);
            // updateItem takes the same class lock again, which Java allows for the thread already
            // holding it. This lets the detail be reapplied before any other thread sees the new
            // list.
            updateItem(connectedAP);
        }
    }
}
