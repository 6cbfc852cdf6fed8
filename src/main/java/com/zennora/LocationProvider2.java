package com.zennora;

import android.location.Location;

public interface LocationProvider2 {
    Location getLocation();
}
