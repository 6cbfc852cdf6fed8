package com.zennora;

import android.content.Context;
import android.text.TextUtils;

public class WifiSdk
{
    private static WifiConnectManager wifiStore;

    public static WifiConnectManager getStore()
    {
        // Created lazily from the application context when init was not called.
        if (wifiStore == null)
        {
            wifiStore = WifiConnectManager.getInstance(AppContext.getAppContext());
        }

        return wifiStore;
    }

    /**
     * Each init reschedules, replacing the earlier report alarm. An empty token keeps any
     * previously stored one.
     */
    public static void init(Context context, String appToken)
    {
        wifiStore = WifiConnectManager.getInstance(context.getApplicationContext());
        ReportService.scheduleAlarm(context);
        if (!TextUtils.isEmpty(appToken)) {
                Prefs.setStringPref(WifiConstants.PrefKeys.appToken, appToken);
        }
    }

    public static void setLocationProvider(LocationProvider2 locationProvider)
    {
        LocationHolder.setProvider(locationProvider);
    }
}
