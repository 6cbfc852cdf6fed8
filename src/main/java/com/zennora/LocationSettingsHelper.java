/*
 * Registers a one-shot receiver for location provider changes. The receiver unregisters itself and
 * starts LocationHelper as soon as GPS or network location is enabled.
 */
package com.zennora;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Told when the user has been sent to the location settings: once location is switched on
 * there, it starts the app's location updates.
 */
public class LocationSettingsHelper {
    private static final LocationSettingsHelper INSTANCE = new LocationSettingsHelper();
    private BroadcastReceiver receiver;

    public static LocationSettingsHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void onSettingsOpened() {
        // While a receiver is already waiting, repeat calls do nothing, so opening the settings
        // twice registers only one receiver.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A change that leaves location off keeps the receiver registered for the next
                // broadcast.
                if (LocationEnabledChecker.getInstance(context).isLocationEnabled()) {
                    AppContext.getAppContext().unregisterReceiver(this);
                    // Clearing the field lets a later onSettingsOpened register a fresh receiver.
                    receiver = null;
                    LocationHelper.getInstance().startLocation();
                }
            }
        };
        AppContext.getAppContext().registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }
}
