package com.zennora;

public class ResponseBean
{
    /**
     * Result code kept as a string under the "ret" key.
     */
    @SerializedName(value = "ret")
    public String ret;
}
