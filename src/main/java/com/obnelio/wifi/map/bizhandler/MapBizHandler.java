/*
 * Builds a place-server URL from a point and a language, fetches it through the shared HttpClient
 * and parses the JSON body into a Results. Each response reaches the listener as either
 * onPlaceResult, carrying the caller's flag, or onError.
 */
package com.obnelio.wifi.map.bizhandler;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obnelio.wifi.map.model.Results;
import com.zennora.HttpClient;

import java.util.Locale;

/**
 * Looks up the address of a point on the place server.
 */
public class MapBizHandler {
    private static final String PLACE_URL = "http://backend.example/map/place?lat=%s&lng=%s&language=%s";

    public void requestPlace(int flag, LatLng latLng, String language, ResponsePlaceListener listener) {
        // Unpacks the LatLng into the coordinate overload, so latLng must not be null.
        requestPlace(flag, latLng.latitude, latLng.longitude, language, listener);
    }

    /**
     * The listener gets onPlaceResult with the flag passed here, or onError when the server has no
     * answer.
     */
    public void requestPlace(final int flag, double latitude, double longitude, String language,
                             final ResponsePlaceListener listener) {
        // Locale.US keeps a dot as the decimal separator, so 48.85 never becomes 48,85 in the
        // query on a device with a comma locale.
        String url = String.format(Locale.US, PLACE_URL, latitude, longitude, language);
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(int result, String body) {
                Results results = null;
                try {
                    // Only result 1 is treated as a body to parse. Any other code, and a null or
                    // empty body (Gson returns null for both), ends in onError.
                    results = result == 1 ? new Gson().fromJson(body, Results.class) : null;
                } catch (JsonParseException e) {
                    results = null;
                }
                if (results == null) {
                    listener.onError("no place for this point");
                } else {
                    listener.onPlaceResult(flag, results);
                }
            }
        });
    }
}
