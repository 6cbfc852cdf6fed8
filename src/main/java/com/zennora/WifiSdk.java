/*
 * Static entry point. init stores the connect manager built from the application context,
 * schedules the report alarm and saves a non-empty app token. getConnectManager creates the
 * manager from AppContext if init has not run yet. setLocationProvider must be called before
 * LocationHolder.getLocation is used.
 */
package com.zennora;

import android.content.Context;
import android.text.TextUtils;

public class WifiSdk
{
    private static WifiConnectManager connectManager;

    public static WifiConnectManager getConnectManager()
    {
        if (connectManager == null)
        {
            connectManager = WifiConnectManager.getInstance(AppContext.getAppContext());
        }

        return connectManager;
    }

    public static void init(Context context, String appToken)
    {
        connectManager = WifiConnectManager.getInstance(context.getApplicationContext());
        ReportService.scheduleAlarm(context);
        if (!TextUtils.isEmpty(appToken)) {
                Prefs.setStringPref(WifiConstants.PrefKeys.appToken, appToken);
        }
    }

    public static void setLocationProvider(LocationProvider locationProvider)
    {
        LocationHolder.setProvider(locationProvider);
    }
}
