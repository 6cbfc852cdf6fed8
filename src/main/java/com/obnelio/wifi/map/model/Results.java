package com.obnelio.wifi.map.model;

import com.google.gson.annotations.SerializedName;

/**
 * The place server's answer for a point: its street address and the full form with the city.
 */
public class Results {
    private String address;
    @SerializedName("formatted_address")
    private String formattedAddress;

    public String getAddress() {
        return address;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
