package com.zennora;

import android.app.Application;
import android.content.Context;

import java.net.DatagramSocket;

/**
 * The application: keeps the application context for the static helpers and the UDP socket that
 * WifiService shares with the device scan.
 */
public class AppContext extends Application {

    private static Context appContext;
    private static DatagramSocket socket;

    public static Context getAppContext() {
        return appContext;
    }

    public static DatagramSocket getSocket() {
        return socket;
    }

    public static void setSocket(DatagramSocket datagramSocket) {
        socket = datagramSocket;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        WifiSdk.init(this, "");
        WifiSdk.setLocationProvider(LocationHelper.getInstance());
        ServiceStarter.start();
    }
}
