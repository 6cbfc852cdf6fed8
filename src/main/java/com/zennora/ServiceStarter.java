/*
 * Both calls use the application context and an explicit WifiService intent, so they need no
 * activity or caller context.
 */
package com.zennora;

import android.content.Intent;

import com.obnelio.wifi.service.WifiService;

/**
 * Starts and stops the background WifiService.
 */
public class ServiceStarter {

    public static void start() {
        AppContext.getAppContext().startService(new Intent(AppContext.getAppContext(), WifiService.class));
    }

    public static void stop() {
        AppContext.getAppContext().stopService(new Intent(AppContext.getAppContext(), WifiService.class));
    }
}
