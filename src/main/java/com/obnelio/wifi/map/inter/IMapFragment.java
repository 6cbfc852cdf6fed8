package com.obnelio.wifi.map.inter;

import com.obnelio.wifi.map.model.MapAccessPoint;

import java.util.List;

/**
 * The map screen, as MapDataHelper reports the hotspots it loaded to it.
 */
public interface IMapFragment {
    void onDataPrepared(boolean isSuccess, boolean isAdjustZoom, List<MapAccessPoint> mapAccessPoints);
}
