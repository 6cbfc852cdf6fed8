/*
 * Fetches the hotspot list for a point, parses it with Gson into MapAccessPoint objects and hands
 * it to the IMapFragment. The last list that parsed is kept in accessPoints, where findAccessPoint
 * looks up the hotspot behind a tapped marker by SSID and BSSID.
 */
package com.obnelio.wifi.map.control;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obnelio.wifi.map.inter.IMapFragment;
import com.obnelio.wifi.map.model.MapAccessPoint;
import com.zennora.HttpClient;
import com.zennora.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loads the hotspots near a point from the hotspot server, nearest first, and keeps the last
 * loaded ones for the marker taps.
 */
public class MapDataHelper {
    private static final String HOTSPOTS_URL = "http://backend.example/map/hotspots?lat=%s&lng=%s";

    private final IMapFragment mapFragment;
    /**
     * Replaced as a whole and never changed in place; volatile so that findAccessPoint on another
     * thread sees the latest list.
     */
    private volatile List<MapAccessPoint> accessPoints = new ArrayList<MapAccessPoint>();

    public MapDataHelper(Context context, IMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    /** Reports to onDataPrepared on the main thread; adjustZoom is handed through. */
    public void loadAccessPoints(LatLng target, final boolean adjustZoom) {
        String url = String.format(Locale.US, HOTSPOTS_URL, target.latitude, target.longitude);
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(int result, String body) {
                List<MapAccessPoint> points = null;
                try {
                    // The TypeToken carries the generic List element type, which a plain class
                    // literal would lose to erasure.
                    points = result == 1 ? new Gson().<List<MapAccessPoint>>fromJson(body,
                            new TypeToken<List<MapAccessPoint>>() {}.getType()) : null;
                } catch (JsonParseException e) {
                    LogUtil.logErrorWithTag("map", "bad hotspot list " + e);
                }
                // A failed or unparsable load leaves the previous list in place, so hotspots of
                // the last good load can still be found, while onDataPrepared gets false and null.
                if (points != null) {
                    accessPoints = points;
                }
                mapFragment.onDataPrepared(points != null, adjustZoom, points);
            }
        });
    }

    public MapAccessPoint findAccessPoint(String ssid, String bssid) {
        for (MapAccessPoint point : accessPoints) {
            // TextUtils.equals treats two nulls as equal, so a point with SSID "Cafe" and no BSSID
            // matches a lookup for ("Cafe", null). The first match wins, and null means no match.
            if (TextUtils.equals(point.getName(), ssid) && TextUtils.equals(point.getBssid(), bssid)) {
                return point;
            }
        }
        return null;
    }
}
