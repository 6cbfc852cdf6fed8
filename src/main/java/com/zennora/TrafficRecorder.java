/*
 * Sessions are WifiBean rows in WifiRecordDao. The traffic they hold comes from device-wide
 * TrafficStats totals, so it counts all bytes the device moved during the session, not only this
 * network's.
 */
package com.zennora;

import android.content.Context;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

/**
 * Records the traffic sessions of free wifis that ReportService reports: phase 0 opens a session
 * for the connected network, phase 1 closes every open one with the bytes used since it opened.
 */
public class TrafficRecorder {
    private final Context context;

    public TrafficRecorder(Context context) {
        this.context = context;
    }

    public void recordSessionTraffic(int phase, int abVersion) {
        WifiRecordDao dao = WifiRecordDao.getInstance(context);
        long now = System.currentTimeMillis();
        // Device-wide rx+tx bytes since boot, sampled once so that every session closed in this
        // call uses the same value.
        long totalTraffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        // Any phase other than 0 closes sessions.
        if (phase == 0) {
            WifiInfo wifiInfo = new WifiManagerWrapper(context).getConnectionInfo();
            // Without connection info, no session is opened.
            if (wifiInfo == null) {
                return;
            }
            WifiBean session = new WifiBean();
            session.setSsid(WifiUtils.stripQuotes(wifiInfo.getSSID()));
            session.setBssid(wifiInfo.getBSSID());
            session.setLoginTime(String.valueOf(now));
            session.setStartTraffic(totalTraffic);
            session.setAbVersion(abVersion);
            dao.save(session);
        } else {
            for (WifiBean session : dao.queryAll()) {
                // Only sessions with a null or empty logout time are closed, so repeated closes
                // never overwrite earlier results.
                if (TextUtils.isEmpty(session.getLogoutTime())) {
                    session.setLogoutTime(String.valueOf(now));
                    // Clamped at 0: if the counters restart, a start of 5,000,000 and a total of
                    // 1,000,000 give 0 instead of -4,000,000.
                    session.setTraffic(Math.max(0, totalTraffic - session.getStartTraffic()));
                    dao.save(session);
                }
            }
        }
    }
}
