/*
 * Supplies the device's current location on request; LocationHelper is one implementation.
 */
package com.zennora;

import android.location.Location;

public interface LocationProvider {
    Location getLocation();
}
