/*
 * Builds a single JSON object with the device id, the package name, the stored app token and a
 * sessions array holding one entry per record, in list order. On a JSONException the error is
 * logged and the partly filled object is still returned.
 */
package com.zennora;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The body of ReportService's report: who sends it and the finished sessions.
 */
public class TrafficReportBuilder {

    public static JSONObject buildTrafficReport(Context context, ArrayList<WifiBean> records) {
        JSONObject report = new JSONObject();
        try {
            report.put("device_id", CommonUtils.getDeviceId(context));
            report.put("pack_name", context.getPackageName());
            // A missing token is sent as an empty string.
            report.put("app_token", Prefs.getStringPref(WifiConstants.PrefKeys.appToken, ""));
            JSONArray sessions = new JSONArray();
            for (WifiBean record : records) {
                JSONObject session = new JSONObject();
                session.put("ssid", record.getSsid());
                session.put("bssid", record.getBssid());
                session.put("login_time", record.getLoginTime());
                session.put("logout_time", record.getLogoutTime());
                // The stored start baseline is not sent; traffic is the byte count recorded when
                // the session closed.
                session.put("traffic", record.getTraffic());
                session.put("ab_version", record.getAbVersion());
                sessions.put(session);
            }
            report.put("sessions", sessions);
        } catch (JSONException e) {
            LogUtil.logError(e);
        }
        return report;
    }
}
