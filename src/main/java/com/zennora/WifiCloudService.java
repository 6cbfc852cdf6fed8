package com.zennora;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends what the app measured on a network to the app's server.
 */
public class WifiCloudService {

    public WifiCloudService(Context context) {
    }

    /**
     * Posts the speed test's peak, in KB/s, for the network on a pool thread.
     */
    public void uploadSpeed(String ssid, String bssid, long speed) {
        final JSONObject body = new JSONObject();
        try {
            body.put("ssid", ssid).put("bssid", bssid).put("speed", speed);
        } catch (JSONException e) {
            LogUtil.logError(e);
        }
        ThreadUtils.runOnPool(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().post("http://backend.example/wifi/speed", body.toString());
            }
        });
    }
}
