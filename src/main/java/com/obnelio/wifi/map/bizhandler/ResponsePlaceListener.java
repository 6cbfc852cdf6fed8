package com.obnelio.wifi.map.bizhandler;

import com.obnelio.wifi.map.model.Results;

/**
 * Receives a place lookup of MapBizHandler on the main thread.
 */
public interface ResponsePlaceListener {
    void onPlaceResult(int flag, Results results);

    void onError(String error);
}
