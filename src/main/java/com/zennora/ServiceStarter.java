package com.zennora;

import android.content.Intent;

/**
 * Starts and stops the background WifiService.
 */
public class ServiceStarter {

    private static Intent serviceIntent() {
        return new Intent().setClassName(AppContext.getAppContext(), "com.obnelio.wifi.service.WifiService");
    }

    public static void start() {
        AppContext.getAppContext().startService(serviceIntent());
    }

    public static void stop() {
        AppContext.getAppContext().stopService(serviceIntent());
    }
}
