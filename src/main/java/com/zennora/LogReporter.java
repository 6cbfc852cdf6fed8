/*
 * On a pool thread, builds a JSON record of a connection: variant number, BSSID, SSID, device ID,
 * package name and current time. It sends the record DES-encrypted through HttpClient.doPost; the
 * reply, or null, is only logged.
 */
package com.zennora;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports each successful free wifi connect to the report server, off the caller's thread. A
 * failed report is only logged.
 */
public class LogReporter {
    private static LogReporter instance;
    private final Context context;

    private LogReporter(Context context) {
        this.context = context;
    }

    public static synchronized LogReporter getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, and the context passed to later calls is
            // ignored.
            instance = new LogReporter(context.getApplicationContext());
        }
        return instance;
    }

    public void report(final int abVersion, final String bssid, final String ssid) {
        ThreadUtils.runOnPool(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject log = new JSONObject();
                    log.put("ab_version", abVersion);
                    log.put("bssid", bssid);
                    log.put("ssid", ssid);
                    log.put("device_id", CommonUtils.getDeviceId(context));
                    log.put("pack_name", context.getPackageName());
                    log.put("time", System.currentTimeMillis());
                    // doPost blocks this pool thread; network and encryption failures come back as
                    // null, not as an exception.
                    String result = HttpClient.doPost("https://report.example/wifi/connect", log.toString(), "wifi:report:key");
                    LogUtil.logDebug("connect log result: " + result);
                } catch (JSONException e) {
                    LogUtil.logError(e);
                }
            }
        });
    }
}
